/*
 * Tests JsonRpcClient, made through RpcClientFactory, against a local JSON-RPC server backed by
 * Shop that requires a user name and password. It checks how results come back: as plain maps and
 * lists, or as objects shaped by a named class. It also checks that server exceptions, unknown
 * methods and refused credentials become RpcErrorException fault codes, and that a slow answer
 * becomes a timeout. The last test swaps in a bare HttpServer that sends fixed bodies, to show
 * that malformed JSON-RPC 2.0 responses are refused.
 */
package motive.rpc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import motive.rpc.RpcClientFactory.RpcClientType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JsonRpcClientTest
{
	/**
	 * Public fields in the shape a named-class call is expected to fill from each JSON object.
	 */
	public static class Item
	{
		public String name;
		public int count;
	}

	/** The service the stand-in server calls. */
	public static class Shop
	{
		public Map<String, Object> order(Map<String, Object> params)
		{
			Map<String, Object> result = new HashMap<String, Object>(params);
			result.put("status", "accepted");
			return result;
		}

		public List<Item> items(Map<String, Object> params)
		{
			List<Item> items = new ArrayList<Item>();
			// The count arrives as a decoded JSON number, so it is read through Number rather than
			// cast to one boxed type.
			for (int i = 1; i <= ((Number) params.get("count")).intValue(); i++)
			{
				Item item = new Item();
				item.name = "item" + i;
				item.count = i * 10;
				items.add(item);
			}
			return items;
		}

		public String label(Map<String, Object> params)
		{
			return "rect " + params.get("size");
		}

		public String fail(Map<String, Object> params)
		{
			throw new IllegalStateException("out of stock: " + params.get("name"));
		}

		public String slow(Map<String, Object> params) throws InterruptedException
		{
			Thread.sleep(3000);
			return "late";
		}
	}

	private static JsonRpcTestServer server;

	@BeforeAll
	static void start() throws IOException
	{
		server = new JsonRpcTestServer(new Shop(), "ann", "secret");
	}

	@AfterAll
	static void stop()
	{
		server.close();
	}

	/**
	 * Takes the arguments in pairs as name, value, name, value; an odd count runs past the end of
	 * the array.
	 */
	private static List<RpcParameter> params(Object... namesAndValues)
	{
		List<RpcParameter> params = new ArrayList<RpcParameter>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			params.add(new RpcParameter((String) namesAndValues[i], namesAndValues[i + 1]));
		return params;
	}

	private static JsonRpcClient client(String user, String password) throws Exception
	{
		return (JsonRpcClient) RpcClientFactory.getRpcClient(RpcClientType.JSON, server.getUrl(), user, password);
	}

	@Test
	void executeReturnsMapsAndListsOrTheNamedClassesType() throws Exception
	{
		// Without a class name the result is the decoded JSON: the params echoed back in a map,
		// with status added.
		Object order = client("ann", "secret").execute("shop.order", params("name", "pen", "tags", List.of("a", "b")), 2000);
		assertEquals(Map.of("name", "pen", "tags", List.of("a", "b"), "status", "accepted"), order);

		Object raw = client("ann", "secret").execute("shop.items", params("count", 2), 2000);
		// In this raw form the nested counts come back as the strings "10" and "20", not as
		// numbers.
		assertEquals(List.of(Map.of("name", "item1", "count", "10"), Map.of("name", "item2", "count", "20")), raw);

		// Given Shop's class name, the same call returns Item objects whose count is an int again,
		// matching what Shop.items returns.
		List<?> items = (List<?>) client("ann", "secret").execute("shop.items", params("count", 2), 2000, Shop.class.getName());
		Item second = (Item) items.get(1);
		assertEquals("item2", second.name);
		assertEquals(20, second.count);

		assertEquals("rect 10x5", client("ann", "secret").execute("shop.label", params("size", "10x5"), 2000, Shop.class.getName()));
	}

	@Test
	void serverErrorsAndWrongCredentialsAreRpcErrors() throws Exception
	{
		RpcErrorException failed = assertThrows(RpcErrorException.class,
			() -> client("ann", "secret").execute("shop.fail", params("name", "pen"), 2000));
		// An exception thrown by the service maps to INTERNAL_ERROR and keeps its message
		// unchanged.
		assertEquals(JsonRpcClient.INTERNAL_ERROR, failed.getFaultCode());
		assertEquals("out of stock: pen", failed.getMessage());

		RpcErrorException unknown = assertThrows(RpcErrorException.class,
			() -> client("ann", "secret").execute("shop.refund", params(), 2000));
		assertEquals(JsonRpcClient.METHOD_NOT_FOUND, unknown.getFaultCode());

		// A wrong password and a client with no credentials are both refused as RPC errors, not as
		// IO errors.
		assertThrows(RpcErrorException.class, () -> client("ann", "wrong").execute("shop.order", params(), 2000));
		assertThrows(RpcErrorException.class,
			() -> RpcClientFactory.getRpcClient(RpcClientType.JSON, server.getUrl()).execute("shop.order", params(), 2000));
	}

	@Test
	void aSlowAnswerIsATimeout() throws Exception
	{
		// Shop.slow sleeps 3000 ms, ten times the 300 ms limit, and the timeout carries fault code
		// 408.
		RpcException e = assertThrows(RpcTimeoutException.class, () -> client("ann", "secret").execute("shop.slow", params(), 300));
		assertEquals(408, e.getFaultCode());
	}

	/** A server that answers every request with the template, its %s filled with the request's id. */
	private static HttpServer answering(final String template) throws IOException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			Map<?, ?> request = new ObjectMapper().readValue(exchange.getRequestBody(), Map.class);
			// Filling in the request's own id lets each template decide whether the id in the
			// reply matches.
			byte[] body = String.format(template, request.get("id")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		http.start();
		return http;
	}

	@Test
	void malformedResponsesAreRefused() throws Exception
	{
		// Each template breaks one rule: a different id, version 1.0, both error and result, or
		// neither. messages[i] holds the expected start of each error message.
		String[] templates = {
			"{\"jsonrpc\":\"2.0\",\"id\":\"not-%s\",\"result\":1}",
			"{\"jsonrpc\":\"1.0\",\"id\":\"%s\",\"result\":1}",
			"{\"jsonrpc\":\"2.0\",\"id\":\"%s\",\"result\":1,\"error\":{\"code\":1,\"message\":\"m\"}}",
			"{\"jsonrpc\":\"2.0\",\"id\":\"%s\"}" };
		String[] messages = { "Mismatched id", "jsonrpc version 1.0 is invalid", "Both error and result", "Neither an error or result" };
		for (int i = 0; i < templates.length; i++)
		{
			HttpServer http = answering(templates[i]);
			try
			{
				RpcClient client = RpcClientFactory.getRpcClient(RpcClientType.JSON, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
				RpcErrorException e = assertThrows(RpcErrorException.class, () -> client.execute("any", params(), 2000));
				assertTrue(e.getMessage().startsWith(messages[i]), e.getMessage());
				assertEquals(JsonRpcClient.INTERNAL_ERROR, e.getFaultCode());
			}
			finally
			{
				http.stop(0);
			}
		}
	}
}
