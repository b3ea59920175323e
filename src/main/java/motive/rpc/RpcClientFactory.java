package motive.rpc;

import java.net.MalformedURLException;

/**
 * A factory class creating RpcClient instances.
 * 
 *
 */
public abstract class RpcClientFactory
{
	/**
	 * Rpc Client Types supported
	 * 
	 */
	public enum RpcClientType{XML,JSON}

	/**
	 * Creates an RPC client without authentication
	 * 
	 * @param type Type of RPC
	 * @param host Server URL
	 * @return An RPCClient of the requested type supporting server URL host
	 * @throws MalformedURLException
	 */
	public static RpcClient getRpcClient(RpcClientType type, String host) throws MalformedURLException
	{
		RpcClient client = null;

		switch(type)
		{
		case XML:
			client = new XmlRpcClient(host);
			break;
		case JSON:
			client = new JsonRpcClient(host);
			break;
		}

		return client;
	}

	/**
	 * Creates an RPC client with authentication
	 * 
	 * @param type Type of RPC
	 * @param host Server URL
	 * @param username The username for authentication
	 * @param password The password for authentication
	 * @return An RPCClient of the requested type supporting server URL host
	 * @throws MalformedURLException
	 */
	public static RpcClient getRpcClient(RpcClientType type, String host, String username, String password) throws MalformedURLException
	{
		RpcClient client = null;

		switch(type)
		{
		case XML:
			client = new XmlRpcClient(host, username, password);
			break;
		case JSON:
			client = new JsonRpcClient(host, username, password);
			break;
		}

		return client;
	}
}
