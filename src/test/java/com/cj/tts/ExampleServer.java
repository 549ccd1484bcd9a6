package com.cj.tts;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

// The project's start: runs example/ as the root web app of an embedded Tomcat 9.
public class ExampleServer {

	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", new File("example").getAbsolutePath());
		// lets the web app find Jasper and the project's classes under exec:java
		context.setParentClassLoader(ExampleServer.class.getClassLoader());
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		start(8080).getServer().await();
	}
}
