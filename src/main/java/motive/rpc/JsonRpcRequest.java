/*
 * Holds the four members of a JSON-RPC request body, with a getter and a setter for each so it can
 * be filled bean-style.
 */
package motive.rpc;

import java.util.Map;

/**
 * The body of a JSON-RPC request.
 * 
 *
 */
public class JsonRpcRequest
{
	private String jsonrpc;
	private String method;
	private String id;
	/**
	 * Holds the parameters by name. The setter stores the given map itself and the getter returns
	 * that same map.
	 */
	private Map<String, Object> params;

	public String getJsonrpc()
	{
		return jsonrpc;
	}

	public void setJsonrpc(String jsonrpc)
	{
		this.jsonrpc = jsonrpc;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public Map<String, Object> getParams()
	{
		return params;
	}

	public void setParams(Map<String, Object> params)
	{
		this.params = params;
	}
}
