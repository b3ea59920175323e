// Stand-in for a JSON-RPC 2.0 service, which no registry serves as a package: a small server on the
// JDK's HTTP server, on 127.0.0.1 at a free port, for the tests of motive.rpc. It answers every
// request from the request itself by calling the handler object's method.
package motive.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Calls the handler's public method named by the part of "method" after the last '.', with the
 * request's params as its one Map argument, and answers with the request's id and the method's
 * result, or an error member: -32601 for an unknown method, -32603 when the method throws.
 * When credentials are given, a request without them as Basic authorization gets 401.
 */
public class JsonRpcTestServer implements AutoCloseable
{
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Object handler;
	private final String authorization;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public JsonRpcTestServer(Object handler, String username, String password) throws IOException
	{
		this.handler = handler;
		this.authorization = username == null ? null
			: "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.setExecutor(executor);
		server.start();
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc";
	}

	public void close()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		try (InputStream in = exchange.getRequestBody())
		{
			if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			{
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			Map<?, ?> request = MAPPER.readValue(in, Map.class);
			Map<String, Object> response = new LinkedHashMap<String, Object>();
			response.put("jsonrpc", "2.0");
			response.put("id", request.get("id"));
			String name = String.valueOf(request.get("method"));
			name = name.substring(name.lastIndexOf('.') + 1);
			Method method = findMethod(name);
			if (method == null)
			{
				response.put("error", error(JsonRpcClient.METHOD_NOT_FOUND, "Method not found: " + name));
			}
			else
			{
				try
				{
					response.put("result", method.invoke(handler, request.get("params")));
				}
				catch (InvocationTargetException e)
				{
					response.put("error", error(JsonRpcClient.INTERNAL_ERROR, String.valueOf(e.getCause().getMessage())));
				}
				catch (IllegalAccessException e)
				{
					response.put("error", error(JsonRpcClient.INTERNAL_ERROR, e.toString()));
				}
			}
			byte[] body = MAPPER.writeValueAsBytes(response);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private Method findMethod(String name)
	{
		for (Method method : handler.getClass().getMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == 1
				&& method.getParameterTypes()[0].isAssignableFrom(Map.class))
			{
				return method;
			}
		}
		return null;
	}

	private static Map<String, Object> error(int code, String message)
	{
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("code", code);
		error.put("message", message);
		return error;
	}
}
