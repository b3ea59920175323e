package motive.rpc;

/**
 * A generic RpcException corresponding to all other Server side errors.
 * 
 *
 */
public class RpcErrorException extends RpcException
{
	public RpcErrorException(int faultCode, String faultMessage)
	{
		super(faultCode, faultMessage);
	}

	public RpcErrorException(int faultCode, String faultMessage, Throwable cause)
	{
		super(faultCode, faultMessage, cause);
	}
}
