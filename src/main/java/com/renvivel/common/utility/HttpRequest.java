/*
 * Holds a request URL split into a base URL, a host and ordered text parameters, plus named binary
 * parts, and renders them as a query string, a form-encoded body or a multipart body. The
 * constructor parses any query in the given URL into the same list that addPara fills, so parsed
 * and added pairs are rendered together in insertion order. getEncodedParameters and getRequestURL
 * percent-encode values while getParameters does not, and outputBinaryParametersInMultipart writes
 * only the binary parts. The content type is only stored and returned; none of the rendering
 * methods reads it.
 */
package com.renvivel.common.utility;

import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.common.UrlDecoder;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helper class for generating HTTP GET parameters.
 */
public final class HttpRequest
{

    public static final String X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private String baseUrl = "";
    private String domain = "";
    private String contentType = "";
    /**
     * Pairs in insertion order; duplicate keys are kept and each one is rendered.
     */
    private final List<Pair<String, String>> params = new ArrayList<>();

    /**
     * Binary parts, paired with their parameter names.
     */
    private final List<Pair<String, BinaryPart>> binaryParams = new ArrayList<>();

    /**
     * One multipart part: raw bytes, an optional Content-Type and an optional file name, which the
     * text overload of addPara leaves null.
     */
    static class BinaryPart
    {
        final byte[] data;
        final String contentType;
        final String fileName;

        BinaryPart(byte[] _data, String _contentType, String _fileName)
        {
            data = _data;
            contentType = _contentType;
            fileName = _fileName;
        }
    }

    public HttpRequest(final String baseUrl)
    {

        try
        {
            // nothing to do if string is empty.
            if (baseUrl.isEmpty())
            {
                return;
            }

            final String[] requestPrasedArray = baseUrl.split("\\?");
            if (requestPrasedArray.length == 0)
            {
                return;
            }

            // Step 1 : set BaseURL.
            this.baseUrl = requestPrasedArray[0];

            // Step 2 : set Parameters.
            if (requestPrasedArray.length > 1)
            {
                final String[] parametersArray = requestPrasedArray[1].split("&");

                for (final String requestString : parametersArray)
                {
                    // A pair is kept only when it splits into exactly two non-empty sides: "a=1"
                    // is added, while "a", "a=", "=1" and "a=b=c" are dropped. The value goes
                    // through UrlDecoder.decode; the key does not.
                    final String[] param = requestString.split("=");
                    String val = "";
                    final String key = param[0];
                    if (param.length == 2)
                    {
                        val = UrlDecoder.decode(param[1]);
                    }
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val))
                    {
                        params.add(new Pair<>(key, val));
                    }
                }
            }

            // Step 3 : Parse Domain
            domain = new URL(requestPrasedArray[0]).getHost();
        } catch (Exception e)
        {
            // A null URL (NullPointerException from isEmpty) or a base that new URL cannot parse
            // (MalformedURLException) ends here and is rethrown as the same object.
            throw Unchecked.of(e);
        }
    }

    /**
     * Set the {@code Content-Type} header field of this request.
     *
     * @see #X_WWW_FORM_URLENCODED
     * @see #MULTIPART_FORM_DATA
     */
    public final void setContentType(String _contentType)
    {
        contentType = _contentType;
    }

    /**
     * Returns the content type of this request, maybe an empty string if not set. Note that an empty string IS NOT EQUIVALENT TO
     * "application/x-www-form-urlencoded".
     */
    public final String getContentType()
    {
        return contentType;
    }

    public final boolean hasParams()
    {
        return !MoreCollections.isEmpty(params);
    }

    /**
     * Check if a parameter has been set.
     */
    public final boolean hasParam(String key)
    {
        // Linear, case-sensitive scan over the pairs.
        Objects.requireNonNull(key, "key can't be null");
        for (final Pair<String, String> param : params)
        {
            if (key.equals(param.first))
            {
                return true;
            }
        }
        return false;
    }

    public final boolean hasBinaryParams()
    {
        return !MoreCollections.isEmpty(binaryParams);
    }

    public final <T> void addPara(String key, T value)
    {
        // An empty or null key, or a null value, is silently ignored; any other value is stored as
        // its toString().
        if (!TextUtils.isEmpty(key) && value != null)
        {
            params.add(new Pair<String, String>(key, value.toString()));
        }
    }

    public final void addPara(String _name, byte[] _fileContent,
            String _contentType, String _fileName)
    {
        // The array is stored as given, not copied, so later changes to it show up in the written
        // part.
        if (!TextUtils.isEmpty(_name) && _fileContent != null)
        {
            final BinaryPart binaryPara = new BinaryPart(_fileContent, _contentType, _fileName);
            binaryParams.add(new Pair<>(_name, binaryPara));
        }
    }

    public final void addPara(String _name, String _contentText, String _contentType)
    {
        if (!TextUtils.isEmpty(_name) && !TextUtils.isEmpty(_contentText))
        {
            // Text is encoded as UTF-8 and the charset is appended, so "text/plain" becomes
            // "text/plain; charset=utf-8"; empty text is ignored like an empty name.
            final byte[] data = _contentText.getBytes(StandardCharsets.UTF_8);
            final BinaryPart binaryPara = new BinaryPart(data, _contentType + "; charset=" + "utf-8", null);
            binaryParams.add(new Pair<>(_name, binaryPara));
        }
    }

    public final String getBaseURL()
    {
        return baseUrl;
    }

    /**
     * Returns the host part of the base URL.
     */
    public final String getDomain()
    {
        return domain;
    }

    /**
     * Complete url encoded parameters.
     */
    public final String getEncodedParameters()
    {
        String encoded = "";
        if (hasParams())
        {
            final StringBuilder sb = new StringBuilder();
            boolean isfirst = true;
            for (Pair<String, String> param : params)
            {
                final String key = param.first;
                final String value = param.second;
                if (!key.isEmpty())
                {
                    if (isfirst)
                    {
                        isfirst = false;
                    } else
                    {
                        sb.append("&");
                    }
                    try
                    {
                        // URLEncoder turns a space into "+" and a literal plus into "%2B", so
                        // replacing "+" touches only spaces: "a b+c" becomes "a+b%2Bc" and then
                        // "a%20b%2Bc".
                        sb.append(URLEncoder.encode(key, "UTF-8").replaceAll("\\+", "%20"))
                                .append("=")
                                .append(URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20"));
                    } catch (Throwable ex)
                    {
                        throw Unchecked.of(ex);
                    }
                }
            }
            encoded = sb.toString();
        }
        return encoded;
    }

    /**
     * Complete url parameters and it's values. NOte that the result is NOT escaped.
     */
    public final String getParameters()
    {
        String paramter = "";
        if (hasParams())
        {
            final StringBuilder sb = new StringBuilder();
            boolean isfirst = true;
            for (Pair<String, String> param : params)
            {
                final String key = param.first;
                final String value = param.second;
                if (!key.isEmpty())
                {
                    if (isfirst)
                    {
                        isfirst = false;
                    } else
                    {
                        sb.append("&");
                    }
                    // Keys and values are joined as stored, so "&", "=" or spaces inside them pass
                    // through.
                    sb.append(key).append("=").append(value);
                }
            }
            paramter = sb.toString();
        }
        return paramter;
    }

    /**
     * Help for outputting parameters.
     */
    public final void outputBinaryParametersInMultipart(OutputStream _outputStream,
            String _boundary)
    {

        if (hasBinaryParams())
        {
            // Headers go through the PrintWriter while part bytes go straight to the stream, so
            // the writer is flushed before each raw write to keep headers ahead of their data.
            final PrintWriter writer = new PrintWriter(_outputStream);
            for (Pair<String, BinaryPart> binaryPara : binaryParams)
            {
                final String name = binaryPara.first;
                final BinaryPart data = binaryPara.second;
                try
                {
                    // Each part is a boundary line, Content-Disposition with the name and an
                    // optional filename, an optional Content-Type, a blank line, the bytes and
                    // then CRLF.
                    writer.append("--").append(_boundary).append("\r\n");
                    writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
                    if (!TextUtils.isEmpty(data.fileName))
                    {
                        writer.append("; filename=\"").append(data.fileName).append("\"");
                    }
                    writer.append("\r\n");
                    if (!TextUtils.isEmpty(data.contentType))
                    {
                        writer.append("Content-Type: ").append(data.contentType).append("\r\n");
                    }
                    writer.append("\r\n").flush();
                    _outputStream.write(data.data);
                    _outputStream.write("\r\n".getBytes());
                    _outputStream.flush();
                } catch (Exception e)
                {
                    // Only the direct stream writes can throw here; PrintWriter keeps its own I/O
                    // errors instead of throwing them.
                    throw Unchecked.of(e);
                }
            }
            // The closing boundary ends in "--", and closing the writer also closes _outputStream,
            // so nothing can be written to it afterwards. With no binary parts the stream is left
            // untouched and open.
            writer.append("--").append(_boundary).append("--").append("\r\n").flush();
            writer.close();
        }
    }

    /**
     * Similar to {@code getBaseURL() + "?" + getParameters()}.
     */
    public final String getRequestURL()
    {
        final StringBuilder targetURl = new StringBuilder();
        if (baseUrl != null && !baseUrl.isEmpty())
        {
            targetURl.append(baseUrl);
        }

        if (hasParams())
        {
            boolean firstParams = false;
            for (Pair<String, String> param : params)
            {
                final String key = param.first;
                final String value = param.second;
                if (key.isEmpty())
                {
                    continue;
                }
                String paramValue = value;
                if (!firstParams)
                {
                    firstParams = true;
                    targetURl.append("?");
                } else
                {
                    targetURl.append("&");
                }
                try
                {
                    // Only the value is encoded; the key is appended as stored. If encoding
                    // throws, the failure is logged and the raw value is used.
                    paramValue = URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
                } catch (UnsupportedEncodingException e)
                {
                    Log.e("HttpRequest", "getRequestURL can't encode parameters", e);
                }
                targetURl.append(key).append("=").append(paramValue);
            }
        }
        return targetURl.toString();
    }
}
