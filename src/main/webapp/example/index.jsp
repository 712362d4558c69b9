<%@ page contentType="text/html;charset=UTF-8" import="example.ExampleController,com.bea.wlw.netui.pageflow.PageFlowUtils" %>
<% ExampleController jpf = (ExampleController)PageFlowUtils.getCurrentPageFlow( request ); %>
<html>
<head><title>Example page flow</title></head>
<body>
<h1>Hello, <%= jpf.getName() %>!</h1>
<p>Visits: <span id="visits"><%= jpf.getVisits() %></span></p>
<form action="greet.do" method="post">
  <input type="text" name="name"/> <input type="submit" value="Greet"/>
</form>
<p><a href="begin.do">Again</a></p>
</body>
</html>
