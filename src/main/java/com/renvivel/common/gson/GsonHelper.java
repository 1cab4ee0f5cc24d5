/*
 * Shared Gson instances with helpers that read a value from a stream or write one to a stream,
 * closing the reader or writer either way. Lenient getters read one member of a JsonObject and
 * return a caller's default instead of throwing.
 */
package com.renvivel.common.gson;

import com.renvivel.common.io.IO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public final class GsonHelper
{
	public static final Gson GSON = new GsonBuilder().create();

	// Treat empty string as null
	private static final NonEmptyStringAdapter nonEmptyStringAdapter = new NonEmptyStringAdapter();
	/**
	 * The adapter is registered only as a serializer, so it affects toJson output alone: a null or
	 * empty string becomes JSON null, which Gson leaves out of objects by default because
	 * serializeNulls is not set. Parsing is unchanged.
	 */
	public static final Gson GSON_NO_EMPTY_STRING = new GsonBuilder().registerTypeAdapter(String.class, nonEmptyStringAdapter).create();

	public static <T> T load(InputStream in, Class<T> classOfT)
	{
		InputStreamReader reader = IO.newReader(in);
		try
		{
			return GSON.fromJson(reader, classOfT);
		}
		finally
		{
			// Closing happens in finally, so the reader is released even when fromJson throws on
			// malformed input.
			IO.closeNoThrow(reader);
		}
	}

	public static <T> void save(OutputStream out, T data)
	{
		OutputStreamWriter w = IO.newWriter(out);
		try
		{
			// The runtime class is used so the fields of a subclass are written; null data writes
			// the literal null instead of failing on getClass().
			if (data != null)
			{
				GSON.toJson(data, data.getClass(), w);
			}
			else
			{
				GSON.toJson(JsonNull.INSTANCE, w);
			}
		}
		finally
		{
			IO.closeNoThrow(w);
		}
	}

	public static String getString(JsonObject jsonObject, String member, String def)
	{
		try
		{
			// A missing member gives def, and so does any member the conversion rejects, such as a
			// nested object, through the catch.
			return jsonObject.has(member) ? jsonObject.get(member).getAsString() : def;
		}
		catch (Throwable ignore)
		{
			return def;
		}
	}

	public static int getInt(JsonObject jsonObject, String member, int def)
	{
		try
		{
			// A string primitive is parsed, so {"n":"12"} gives 12, while {"n":"x"} throws
			// NumberFormatException and gives def.
			return jsonObject.has(member) ? jsonObject.get(member).getAsInt() : def;
		}
		catch (Throwable ignore)
		{
			return def;
		}
	}

	public static float getFloat(JsonObject jsonObject, String member, float def)
	{
		try
		{
			return jsonObject.has(member) ? jsonObject.get(member).getAsFloat() : def;
		}
		catch (Throwable ignore)
		{
			return def;
		}
	}

	private GsonHelper()
	{
	}

	/**
	 * Mapping null or empty string to null.
	 */
	static final class NonEmptyStringAdapter implements JsonSerializer<String>
	{
		@Override
		public JsonElement serialize(String string, Type type, JsonSerializationContext context)
		{
			if (string == null || string.isEmpty())
			{
				return null;
			}
			else
			{
				return new JsonPrimitive(string);
			}
		}
	}
}
