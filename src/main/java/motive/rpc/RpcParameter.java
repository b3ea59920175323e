package motive.rpc;

/**
 * A named parameter of an RPC call.
 * 
 *
 */
public class RpcParameter
{
	private String name;
	private Object value;

	public RpcParameter(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
