package motive.rpc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.TimingOutCallback;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcHttpTransportException;

/**
 * A XmlRPC client 
 * 
 *
 */
public class XmlRpcClient extends RpcClient
{
	private static final Logger LOGGER = Logger.getLogger(XmlRpcClient.class);

	private XmlRpcClientConfigImpl xmlRpcClientConfig = null;
	private org.apache.xmlrpc.client.XmlRpcClient xmlRpcClient = null;

	/**
	 * Create a XmlRPCClient without authentication for address serverURL
	 * 
	 * @param serverURL Address of RPC server
	 * @throws MalformedURLException
	 */
	public XmlRpcClient(String serverURL) throws MalformedURLException
	{
		super(serverURL);

		// Create the xml rpc client
		xmlRpcClient = new org.apache.xmlrpc.client.XmlRpcClient();
		xmlRpcClientConfig = new XmlRpcClientConfigImpl();
		xmlRpcClientConfig.setServerURL(new URL(getUrl()));
		xmlRpcClientConfig.setEnabledForExtensions(true);
		xmlRpcClient.setConfig(xmlRpcClientConfig);
	}

	/**
	 * Create a XmlRPCClient with authentication for address serverURL
	 * 
	 * @param serverURL Address of RPC server
	 * @param username The username for authentication
	 * @param password The password for authentication
	 * @throws MalformedURLException
	 */
	public XmlRpcClient(String serverURL, String username, String password) throws MalformedURLException
	{
		super(serverURL, username, password);

		// Create the xml rpc client
		xmlRpcClient = new org.apache.xmlrpc.client.XmlRpcClient();
		xmlRpcClientConfig = new XmlRpcClientConfigImpl();
		xmlRpcClientConfig.setServerURL(new URL(getUrl()));
		xmlRpcClientConfig.setEnabledForExtensions(true);
		xmlRpcClient.setConfig(xmlRpcClientConfig);
		xmlRpcClientConfig.setBasicUserName(getUsername());
		xmlRpcClientConfig.setBasicPassword(getPassword());
	}
	
	@Override
	public Object execute(String methodName, List<RpcParameter> rpcParameters, int timeout ) throws RpcTimeoutException, RpcErrorException
	{
		Object result = null;
		List xmlRpcParameters = new ArrayList();
		
		// copy the function parameters to the list
		for (RpcParameter rpcParameter : rpcParameters)
		{
			xmlRpcParameters.add(rpcParameter.getValue());
		}

		try
		{
			// if timeout has been specified run asynchronously and wait up to the timeout
			if (timeout != 0)
			{
				TimingOutCallback callback = new TimingOutCallback(timeout);
				xmlRpcClient.executeAsync(methodName, xmlRpcParameters, callback);
				result = callback.waitForResponse();
			}
			else
			{
				// run the RPC function
				result = xmlRpcClient.execute(methodName.toString(), xmlRpcParameters);
			}
		}
		catch (TimingOutCallback.TimeoutException e)
		{
			LOGGER.error("Timeout: " + e);
			throw new RpcTimeoutException(e.getMessage(), e);
		}
		catch (XmlRpcHttpTransportException e)
		{
			LOGGER.error("Transport Error: " + e);
			throw new RpcErrorException(e.getStatusCode(), e.getStatusMessage(), e);
		}
		catch (XmlRpcException e)
		{
			int code = e.code == 0 ? 500 : e.code;
			LOGGER.error("XmlRpc Error: code =" + code + " message = " + e.getMessage());
			throw new RpcErrorException(code, e.getMessage(), e);
		}
		catch (Throwable e)
		{
			LOGGER.error("General Error: " + e);
			throw new RpcErrorException(500, e.getMessage(), e);
		}
		
		return result;
	}

}
