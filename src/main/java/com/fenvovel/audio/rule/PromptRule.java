/*
 * Base for rules that turn RuleStore values into audio. resolve asks the subclass for a DataBuffer
 * tree and counts its prompt-bearing nodes in one recursive pass. It sizes the array to that
 * count, then fills it in a second pass over the same pre-order, advancing a shared PromptCursor.
 */
package com.fenvovel.audio.rule;

import java.io.InputStream;

import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.audio.rule.RuleFactory;
import com.fenvovel.framework.audio.rule.RuleResolver;
import com.fenvovel.framework.audio.rule.RuleStore;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

public abstract class PromptRule implements RuleResolver
{
	protected DisplayNameFormatter parser;

	private AudioSource audioFactory;

	PromptRule(InputStream xmlStream, DataFactory dataFactory, AudioSource audioFactory)
	{
		try
		{
			parser = new DisplayNameFormatter(xmlStream, dataFactory);
		}
		catch (Exception e)
		{

		}

		this.audioFactory = audioFactory;
	}

	private static int countPrompts(DataBuffer data, int n)
	{
		int size = n;
		// A node is a prompt when its first long is 33. It counts only if its second long is not
		// -1 or it carries binary data, the same test collectPrompts applies, so both passes agree
		// on the array size.
		if ((data.longCount() > 0) && (data.readLong(0) == 33))
		{
			if ((data.readLong(1) != -1) || (data.getBinary() != null))
			{
				size++;
			}
		}

		for (int i = 0; i < data.getChildCount(); i++)
		{
			size = countPrompts(data.getChild(i), size);
		}

		return size;
	}

	private AudioBuffer[] collectPrompts(DataBuffer buffer,
			AudioBuffer[] bufs, PromptCursor cursor)
	{
		if ((buffer.longCount() > 0) && (buffer.readLong(0) == 33))
		{
			// A prompt ID takes precedence over binary data, which is used only when the second
			// long is -1.
			if (buffer.readLong(1) != -1)
			{
				bufs[cursor.index] = audioFactory.createBufferFromInt((int)buffer.readLong(1));
				cursor.index++;
			}
			else if (buffer.getBinary() != null)
			{
				bufs[cursor.index] = audioFactory.createBufferFromBytes(buffer.getBinary());
				cursor.index++;
			}
		}

		for (int i = 0; i < buffer.getChildCount(); i++)
		{
			collectPrompts(buffer.getChild(i), bufs, cursor);
		}

		return bufs;
	}

	protected abstract DataBuffer buildTree(RuleStore values,
			DataFactory dataFactory, RuleFactory factory);

	@Override
	public final AudioBuffer[] resolve(RuleStore values, DataFactory dataFactory,
			RuleFactory factory)
	{
		DataBuffer root = buildTree(values, dataFactory, factory);
		int size = countPrompts(root, 0);
		AudioBuffer[] prompts = new AudioBuffer[size];

		return collectPrompts(root, prompts, new PromptCursor());
	}
}
