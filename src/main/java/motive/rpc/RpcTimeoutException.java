package motive.rpc;

/**
 * A RpcException corresponding to a timeout.
 * 
 *
 */
public class RpcTimeoutException extends RpcException
{
	public RpcTimeoutException(String message, Throwable cause)
	{
		super(408, message, cause);
	}
}
