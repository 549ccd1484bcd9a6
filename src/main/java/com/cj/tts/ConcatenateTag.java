/*
 * Joins several audio files into one WAVE stream. File names come first from the source attribute
 * and then from nested AddFileTag bodies. Each file is opened, checked against the format of the
 * first file, and chained in a SequenceAudioInputStream. The result is written to the target file
 * if one is set, otherwise to the response. All per-use state is cleared after writing.
 */
package com.cj.tts;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ConcatenateTag extends BodyTagSupport {
	// file that will be written out
	private String target = null;

	// collection used for source data
	private ArrayList files = null;
	private Collection collection = null;
	private Iterator iterator = null;
	private Enumeration enumeration = null;
	private Object [] array = null;
	
	AudioFormat audioFormat = null;
	
	/**
	 * Vector is tested before Collection, so a Vector is read through its Enumeration. A
	 * Collection is read through a new iterator. Other types are silently ignored. Elements are
	 * later cast to String.
	 */
	public void setSource(Object obj) {
		if (obj instanceof Vector) {
			enumeration = ((Vector)obj).elements();
		} else if (obj instanceof Enumeration) {
			enumeration = (Enumeration) obj;
		} else if (obj instanceof Iterator) {
			iterator = (Iterator) obj;
		} else if (obj instanceof Collection) {
			collection = (Collection) obj;
			iterator = collection.iterator();
		} else if (obj instanceof Object []) {
			array = (Object []) obj;
		}
	}
	
	public Object getSource() {
		return null;
	}

	/**

	* Setter for the destination file (tag attribute)
	*/
	public void setTarget(String file) {
		target = file;
	}

	public String getTarget() {
		return target;
	}

	public void addFile(String file) {
		if (files == null) {
			files = new ArrayList();
		}
		files.add(file);
	}

	private PageContext pageContext;
	public void setPageContext(PageContext pContext){
		pageContext = pContext;
	}


	public int doEndTag() throws JspException {
		ArrayList streams = new ArrayList();
		int i;
		
		// add files of the source attribute
		if (array != null) {
			for (i=0; i<array.length; i++) {
				addAudioFile((String)array[i], streams);
			}
			array = null;
		} else if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				addAudioFile((String) enumeration.nextElement(), streams);
			}
			enumeration = null;
		} else if (iterator != null) {
			while (iterator.hasNext()) {
				addAudioFile((String)iterator.next(), streams);
			}
			iterator = null;
		} 

		// add files added by nested AddFileTags
		if (files != null) {
			// The iterator field is reused here; dropData clears it afterwards.
			iterator = files.iterator();
			while (iterator.hasNext()) {
				addAudioFile((String) iterator.next(), streams);
			}
		}

		// audioFormat now holds the format of the first file opened.
		AudioInputStream finalStream = new SequenceAudioInputStream(
			audioFormat, 
			streams);
		try {
			if (target != null) {
				AudioSystem.write(
					finalStream, 
					AudioFileFormat.Type.WAVE,
					lookupFile(target));
			} else {
				// The response body becomes the WAVE data, so the stream is closed and SKIP_PAGE
				// is returned.
				OutputStream stream = pageContext.getResponse().getOutputStream();
				AudioSystem.write(
					finalStream, 
					AudioFileFormat.Type.WAVE,
					stream);
				stream.close();
			}
		} catch (Exception e) {
			throw new JspException("Could not write output stream");
		} finally {
			try {
				finalStream.close();
			} catch (Exception e) {
			}
		}

		// This must be captured before dropData sets target to null.
		boolean wroteToFile = target != null;
		dropData();
		if (wroteToFile) {
			// keep on processing
			return EVAL_PAGE;
		}
		return SKIP_PAGE;
	}

	public void release() {
		dropData();
	}

	private void addAudioFile(String file, List list) throws JspException {
		File f = lookupFile(file);
		AudioInputStream stream = null;
		try {
			stream = AudioSystem.getAudioInputStream(f);
		} catch (Exception e) {
			closeStreams(list);
			throw new JspException("Could not get audio file " + file);
		}
		// The first stream sets the reference format. Each later stream must pass
		// AudioFormat.matches against it.
		if (audioFormat == null) {
			audioFormat = stream.getFormat();
		} else {
			if (!audioFormat.matches(stream.getFormat())) {
				// The rejected stream is added first so that closeStreams closes it along with the
				// earlier ones.
				list.add(stream);
				closeStreams(list);
				throw new JspException("Invalid format for " + file);
			}
		}
		list.add(stream);
	}

	// closes every stream in the list
	private void closeStreams(List list) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			try {
				((AudioInputStream) it.next()).close();
			} catch (Exception e) {
			}
		}
	}

	private File lookupFile(String name) {
		File ret = new File(name);
		// Relative names resolve against the web application root. For example, "sounds/a.wav"
		// becomes getRealPath("/") joined with "sounds/a.wav".
		if (!ret.isAbsolute()) {
			ret = new File(pageContext.getServletContext().getRealPath("/"), name);
		}
		return ret;
	}

	private void dropData() {
		target = null;
		files = null;
		collection = null;
		iterator = null;
		enumeration = null;
		array = null;
		// Resetting the format lets the next use of this tag take its format from its own first
		// file.
		audioFormat = null;
	}
}
