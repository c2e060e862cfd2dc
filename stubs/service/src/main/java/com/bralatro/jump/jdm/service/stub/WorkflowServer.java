// Stand-in for the workflow service server (the original cannot be had).
package com.bralatro.jump.jdm.service.stub;

import com.bralatro.jump.jdm.service.client.AdaptationClientService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves {@link WorkflowService} over Spring's HTTP invoker on 127.0.0.1, behind HTTP basic
 * authentication against the users of the data file. Arguments: data file, port (0: a free one).
 */
public class WorkflowServer {

	public static final String PATH = "/workflow/AdaptationClientService";

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: WorkflowServer <data file> <port>");
			System.exit(2);
		}
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			data.load(in);
		}
		final WorkflowService service = new WorkflowService(data);

		final SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setService(service);
		exporter.setServiceInterface(AdaptationClientService.class);
		exporter.setBeanClassLoader(AdaptationClientService.class.getClassLoader());
		exporter.afterPropertiesSet();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		// The authenticated user is the caller of the service for the time of the request.
		HttpContext context = server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				WorkflowService.CALLER.set(exchange.getPrincipal().getUsername());
				try {
					exporter.handle(exchange);
				} finally {
					WorkflowService.CALLER.remove();
				}
			}
		});
		context.setAuthenticator(new BasicAuthenticator("workflow") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return service.checkPassword(user, password);
			}
		});
		server.start();

		System.out.println("Workflow service listening on http://localhost:" + server.getAddress().getPort() + PATH);
		System.out.flush();
	}
}
