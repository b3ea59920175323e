package motive.rpc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JsonRPC client 
 * 
 *
 */
public class JsonRpcClient extends RpcClient
{ 
	private static final Logger LOGGER = Logger.getLogger(JsonRpcClient.class);
	
	/**
	 * JSON RPC version supported
	 */
	public static final String JSON_VERSION = "2.0";

	/**
	 * Error codes defined by the JSON-RPC specification
	 */
	public static final int PARSE_ERROR = -32700;
	public static final int INVALID_REQUEST = -32600;
	public static final int METHOD_NOT_FOUND = -32601;
	public static final int INVALID_PARAMS = -32602;
	public static final int INTERNAL_ERROR = -32603;

	private static ObjectMapper objectMapper = new ObjectMapper();
	private static Map<String,Type> returnTypeCache = new HashMap<String,Type>();
	
	/**
	 * Constructs a JSON client without authentication
	 * 
	 * @param url Url of JSON Rpc server
	 */
	public JsonRpcClient(String url)
	{
		super(url);
	}

	/**
	 * Constructs a JSON client with authentication
	 * 
	 * @param url Url of JSON Rpc server
	 * @param username Username for basic authentication
	 * @param password Password for the user
	 */
	public JsonRpcClient(String url, String username, String password)
	{
		super(url, username, password);
	}

	/**
	 * Default implementation that calls jsonResultToResultObject(Object jsonResult) if the mapping class cannot be
	 * found
	 * 
	 * @param jsonResult
	 * @param className The fully qualified class which will be used to map the JSON result member
	 * @param methodName The RPC method name called
	 * @return An Object or List or Map casted from jsonResult
	 * @throws JSONException
	 * @throws IOException
	 */
	public Object jsonResultToResultObject(Object jsonResult, String className, String methodName)
		throws RpcErrorException, JSONException, IOException
	{
		String[] names = methodName.split("\\.");
		String method = names[names.length - 1];

		try
		{
			Class<?> mainClass = Class.forName(className);
			Type genericReturnType = getGenericReturnType(mainClass, className, method);;
			return objectMapper.readValue(JSONObject.valueToString(jsonResult), objectMapper.constructType(genericReturnType));
		}
		catch (ClassNotFoundException e)
		{
			LOGGER.info("Class " + className + " not found. Fallback to returning a generic Object");
			return jsonResultToResultObject(jsonResult);
		}
	}

	// Static, so the class lock guards the cache that every client shares.
	private static synchronized Type getGenericReturnType(Class<?> mainClass,String className, String methodName) throws RpcErrorException
	{
		Type genericReturnType = returnTypeCache.get(className + methodName);

		if( genericReturnType == null )
		{
			for (Method m : mainClass.getMethods())
			{
				if (m.getName().equals(methodName))
				{
					genericReturnType = m.getGenericReturnType();
				}
			}

			if (genericReturnType == null)
			{
				throw new RpcErrorException(INTERNAL_ERROR, "Method '"
						+ methodName + "' not found for class: " + className);
			}
			returnTypeCache.put(className + methodName, genericReturnType);
		}

		return genericReturnType;
	}

	/**
	 * 
	 * Converts a jsonObject to a class implementing MAP or List by mapping the fields
	 * The values are Object having class corresponding to the actual field type
	 * 
	 * @param jsonResult
	 *            The JSON representation
	 * @return An Object or List or Map casted from jsonResult
	 * @throws JSONException
	 */
	public Object jsonResultToResultObject(Object jsonResult) throws JSONException
	{
		Object resultObject = null;

		if (jsonResult instanceof JSONObject)
		{
			resultObject = jsonObjectToMap((JSONObject) jsonResult);
		}
		else if (jsonResult instanceof JSONArray)
		{
			resultObject = jsonArrayToArray((JSONArray) jsonResult);
		}
		else
		{
			resultObject = jsonResult.toString();
		}

		return resultObject;
	}

	/**
	 * Converts a JSONObject to a MAP containing Strings key and and Values corresponding to
	 * the jsonResult mapped to a java object
	 * 
	 * @param jsonObject
	 *            The JSONObject to convert
	 * @return Map containing String keys and Object values mapped from JSONObject
	 * @throws JSONException
	 */
	public Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException
	{
		Map<String, Object> resultMap = new HashMap<String, Object>();

		Iterator<String> iter = jsonObject.keys();
		while (iter.hasNext())
		{
			String key = iter.next();
			Object value = jsonObject.get(key);
			resultMap.put(key, jsonResultToResultObject(value));
		}

		return resultMap;
	}

	/**
	 * Converts a JSONArray to a List containing values corresponding to jsonArray
	 * 
	 * @param jsonArray
	 *            The JSONArray to convert
	 * @return List containing Object values mapped from JSONArray
	 * @throws JSONException
	 */
	public List<Object> jsonArrayToArray(JSONArray jsonArray) throws JSONException
	{
		List<Object> resultArray = new ArrayList<Object>();
		for (int index = 0; index < jsonArray.length(); index++)
		{
			resultArray.add(jsonResultToResultObject(jsonArray.get(index)));
		}

		return resultArray;
	}

	@Override
	public Object execute(String methodName, List<RpcParameter> parameters, int timeout) throws RpcException
	{
		return execute(methodName, parameters, timeout, null);
	}

	/**
	 * Default implementation running an RPC call by sending the RPC request as POST with json body {@link JsonRpcRequest}
	 * Override it to implement a particular rpc method call
	 * 
	 * @param methodName The method name
	 * @param parameters Map containing the parameters for the call
	 * @param timeout Connect and read timeout used
	 * @param className The optional className to map the result to
	 * @return An object corresponding to the final json result
	 * @throws RpcException
	 *             if RPC fails
	 */
	public Object execute(String methodName, List<RpcParameter> parameters, int timeout, String className) throws RpcException
	{
		JsonRpcRequest request;
		Map<String,Object> params;
		UUID uuid;
		HttpURLConnection connection = null;

		request = new JsonRpcRequest();
		params = new HashMap<String,Object>();
		uuid = UUID.randomUUID();
		Object result = null;

		try
		{
			// Build the request
			request.setJsonrpc(JSON_VERSION);
			request.setMethod(methodName);
			request.setId(uuid.toString());

			// Add the parameters to the request
			for (RpcParameter parameter : parameters)
			{
				params.put(parameter.getName(), parameter.getValue());
			}

			request.setParams(params);

			// Build the connection to the server
			URL url = new URL(getUrl());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");

			if (timeout != 0)
			{

				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}

			// set username/password
			if(getUsername() != null && getPassword() != null)
			{
				String userPassword = getUsername() + ":" + getPassword();
				byte[] userPassBytes = userPassword.getBytes();
				byte[] authBytes = Base64.encodeBase64(userPassBytes);
				String auth = new String(authBytes);
				connection.setRequestProperty("Authorization", "Basic " + auth);
			}
			OutputStream os = connection.getOutputStream();
			objectMapper.writeValue(os, request);
			os.flush();
			os.close();

			InputStream is = connection.getInputStream();

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			JSONObject response;
			JSONObject errorObject;
			Object resultObject;
			StringBuffer sb = new StringBuffer();

			while ((line = br.readLine()) != null)
			{
				sb.append(line);
				sb.append("\n");
			}

			response = new JSONObject(sb.toString());

			// Check version
			String version = response.getString("jsonrpc");
			if (version == null)
			{
				throw new RpcErrorException(JsonRpcClient.INTERNAL_ERROR, "jsonrpc version missing");
			}

			// Support for only expected version
			if (!version.equals(JsonRpcClient.JSON_VERSION))
			{
				throw new RpcErrorException(JsonRpcClient.INTERNAL_ERROR, "jsonrpc version " + version + " is invalid, only version " + JSON_VERSION
						+ " is supported");
			}

			// check id is correct
			String id = response.getString("id");
			if (id == null)
			{
				throw new RpcErrorException(JsonRpcClient.INTERNAL_ERROR, "jsonrpc id missing");
			}

			if (!id.equals(uuid.toString()))
			{
				throw new RpcErrorException(JsonRpcClient.INTERNAL_ERROR, "Mismatched id: " + id + " != " + uuid.toString());
			}

			// check for error or success response
			errorObject = null;
			resultObject = null;
			try
			{
				// A null error member gives null, as an absent one does.
				errorObject = response.optJSONObject("error");
			}
			catch (JSONException ex)
			{
				// ignore
			}

			try
			{
				resultObject = response.get("result");
			}
			catch (JSONException ex)
			{
				// ignore
			}

			// Result or error must be present
			if ((errorObject != null) && (resultObject != null))
			{
				throw new RpcErrorException(JsonRpcClient.INTERNAL_ERROR, "Both error and result members were provided");
			}

			if (errorObject != null)
			{
				// map error object
				int code = errorObject.getInt("code");
				String message = errorObject.getString("message");
				throw new RpcErrorException(code, message);
			}

			if (resultObject != null)
			{
				if(className != null)
				{
					result = jsonResultToResultObject(resultObject, className, methodName);
				}
				else
				{
					result = jsonResultToResultObject(resultObject);
				}
			}
			else
			{
				throw new RpcErrorException(JsonRpcClient.INTERNAL_ERROR, "Neither an error or result member was provided");
			}
		}
		catch (JsonProcessingException ex)
		{
			LOGGER.error(ex);
			throw new RpcErrorException(500, ex.getMessage());
		}
		catch (JSONException ex)
		{
			LOGGER.error(ex);
			throw new RpcErrorException(500, ex.getMessage());
		}
		catch (MalformedURLException ex)
		{
			LOGGER.error(ex);
			throw new RpcErrorException(500, ex.getMessage());
		}
		catch (SocketTimeoutException ex)
		{
			LOGGER.error("Timeout: " + ex);
			throw new RpcTimeoutException(ex.getMessage(), ex);
		}
		catch (IOException ex)
		{
			LOGGER.error(ex);
			throw new RpcErrorException(500, ex.getMessage());
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}


}
