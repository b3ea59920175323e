/*
 * Starts an Apache XML-RPC WebServer on a free loopback port with Calculator registered as "calc",
 * then calls it through the RpcClient that RpcClientFactory makes for XML. The tests check results
 * with a zero and a positive timeout, that server faults become RpcErrorException with their code
 * and message, and that a slow call ends in RpcTimeoutException.
 */
package motive.rpc;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import motive.rpc.RpcClientFactory.RpcClientType;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XmlRpcClientTest
{
	/** The service the XML-RPC server calls. */
	public static class Calculator
	{
		public int add(int a, int b)
		{
			return a + b;
		}

		/**
		 * The fault code 42 thrown here is what the client-side test expects to get back.
		 */
		public int divide(int a, int b) throws XmlRpcException
		{
			if (b == 0)
				throw new XmlRpcException(42, "division by zero");
			return a / b;
		}

		public int slow(int ms) throws InterruptedException
		{
			Thread.sleep(ms);
			return ms;
		}
	}

	private static WebServer server;
	private static RpcClient client;

	@BeforeAll
	static void start() throws Exception
	{
		server = new WebServer(0, InetAddress.getLoopbackAddress());
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.addHandler("calc", Calculator.class);
		server.getXmlRpcServer().setHandlerMapping(mapping);
		server.start();
		client = RpcClientFactory.getRpcClient(RpcClientType.XML, "http://127.0.0.1:" + server.getPort() + "/xmlrpc");
	}

	@AfterAll
	static void stop()
	{
		server.shutdown();
	}

	/**
	 * The parameters are named p0, p1 and so on in call order, and the Calculator methods take
	 * them by position.
	 */
	private static List<RpcParameter> params(int... values)
	{
		List<RpcParameter> params = new ArrayList<RpcParameter>();
		for (int value : values)
			params.add(new RpcParameter("p" + params.size(), value));
		return params;
	}

	@Test
	void executeWithAndWithoutTimeout() throws Exception
	{
		// A timeout of 0 still returns the sum, as does 2000.
		assertEquals(5, client.execute("calc.add", params(2, 3), 0));
		assertEquals(9, client.execute("calc.add", params(4, 5), 2000));
	}

	@Test
	void faultsAreRpcErrorsWithTheirCode()
	{
		RpcErrorException fault = assertThrows(RpcErrorException.class, () -> client.execute("calc.divide", params(1, 0), 0));
		assertEquals(42, fault.getFaultCode());
		assertEquals("division by zero", fault.getMessage());
		RpcErrorException unknown = assertThrows(RpcErrorException.class, () -> client.execute("calc.modulo", params(1, 2), 2000));
		// Calling a method that calc lacks fails as an RPC error whose message names that method.
		assertTrue(unknown.getMessage().contains("calc.modulo"), unknown.getMessage());
	}

	@Test
	void aSlowAnswerIsATimeout()
	{
		assertThrows(RpcTimeoutException.class, () -> client.execute("calc.slow", params(3000), 300));
	}
}
