<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/portal-html" prefix="html" %>
<%@ taglib uri="/portal-bean" prefix="bean" %>
<%@ taglib uri="/portal-chtml" prefix="chtml" %>
<chtml:html locale="true">
<body>
<html:form action="/logon" enctype="multipart/form-data" validate="true" focus="username" focusTimeout="500">
  <input type="text" name="username">
  <html:file property="upload" dir="rtl"/>
  <html:cancel/>
</html:form>
<bean:include id="hello" page="/hello.txt"/>
<p>${hello}</p>
</body>
</chtml:html>
