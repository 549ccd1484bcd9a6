<%@ page import="java.util.*" contentType="audio/wav" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="tts" uri="http://cj.com/tts" %>
<%-- test page: the files as the source type picked by the type parameter, then one nested file --%>
<%
	Vector files = new Vector(Arrays.asList(request.getParameterValues("file")));
	Object[] sources = {files.toArray(), files, files.elements(), files.iterator(), new ArrayList(files)};
%>
<tts:concatenate source="<%= sources[Integer.parseInt(request.getParameter(\"type\"))] %>">
	<tts:addFile>${param.nested}</tts:addFile>
</tts:concatenate>
