<%@ page contentType="audio/wav" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="tts" uri="http://cj.com/tts" %>
<tts:concatenate source="${paramValues.file}"/>
