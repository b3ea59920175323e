package motive.rpc;

/**
 * The base of the RPC failures, with a fault code.
 * 
 *
 */
public class RpcException extends Exception
{
	private int faultCode;

	public RpcException(int faultCode, String faultMessage)
	{
		super(faultMessage);
		this.faultCode = faultCode;
	}

	public RpcException(int faultCode, String faultMessage, Throwable cause)
	{
		super(faultMessage, cause);
		this.faultCode = faultCode;
	}

	public int getFaultCode()
	{
		return faultCode;
	}
}
