<%@ page import="com.zalneno.sca.SCAServiceFactory, example.Greeter" %>
<%= SCAServiceFactory.getInstance().getService(Greeter.class, "GreeterComponent").greet(request.getParameter("name")) %>
