<%@ taglib prefix="tts" uri="http://cj.com/tts" %>
<tts:addFile>hello.wav</tts:addFile>
