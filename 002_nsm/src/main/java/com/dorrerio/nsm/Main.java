package com.dorrerio.nsm;

import java.net.URI;

import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.jetty.JettyHttpContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import pac1.Bean.Config;

public class Main
{
	public static Server start()
	{
		URI uri = URI.create("http://localhost:" + Config.getValue("nsm.port") + "/");
		return JettyHttpContainerFactory.createServer(uri, new ResourceConfig(NSMResource.class));
	}

	public static void main(String[] args) throws Exception
	{
		start().join();
	}
}
