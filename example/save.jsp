<%@ taglib prefix="tts" uri="http://cj.com/tts" %>
<tts:concatenate target="${param.target}">
	<tts:addFile>hello.wav</tts:addFile>
	<tts:addFile> </tts:addFile>
	<tts:addFile>${param.file}</tts:addFile>
</tts:concatenate>
Saved ${param.target}
