// Example host: stands in for the REST host that loads the plug-in, doing the host's part and no more. It creates
// the real ORAchkServlet, hands it a PathTemplates, and serves it with embedded Jetty under context /ords, at the
// path of the servlet's own @Dispatches template, on localhost. The host's @RequiresPrivilege check is sign-in and
// is not rebuilt. Usage: ExampleHost <port>, with the shared folder in the system property ords.directory.
package oracle.orachk.example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.orachk.api.ORAchkServlet;
import oracle.tfa.rest.util.Properties;

public class ExampleHost {

	public static Server start(int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/ords");
		String path = ORAchkServlet.class.getAnnotation(Dispatches.class).value()[0].value();
		context.addServlet(new ServletHolder(new ORAchkServlet(new PathTemplates() {})), "/" + path);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(Integer.parseInt(args[0]));
		System.out.println("Serving " + server.getURI() + "/tfactl/orachk/ from " + Properties.ordsDirectory);
		server.join();
	}
}
