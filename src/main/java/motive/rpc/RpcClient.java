package motive.rpc;

import java.util.List;

/**
 * The base of the RPC clients: the server URL and the optional credentials for basic
 * authentication.
 * 
 *
 */
public abstract class RpcClient
{
	private String url;
	private String username;
	private String password;

	public RpcClient(String url)
	{
		this.url = url;
	}

	public RpcClient(String url, String username, String password)
	{
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Runs an RPC call
	 * 
	 * @param methodName The method name
	 * @param parameters The parameters of the call, in order
	 * @param timeout Timeout in milliseconds, 0 for none
	 * @return The result of the call
	 * @throws RpcException if the call fails
	 */
	public abstract Object execute(String methodName, List<RpcParameter> parameters, int timeout) throws RpcException;
}
