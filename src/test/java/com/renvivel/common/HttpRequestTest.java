package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.utility.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

  @Test
  public void aUrlWithAQueryIsParsedIntoBaseHostAndDecodedParameters() {
    final HttpRequest request = new HttpRequest("https://api.example.com/v1/items?q=caf%C3%A9+latte&empty=&pair=a=b&n=2");
    assertEquals("https://api.example.com/v1/items", request.getBaseURL());
    assertEquals("api.example.com", request.getDomain());
    assertEquals("q=café latte&n=2", request.getParameters());
    assertEquals("q=caf%C3%A9%20latte&n=2", request.getEncodedParameters());
    assertEquals("https://api.example.com/v1/items?q=caf%C3%A9%20latte&n=2", request.getRequestURL());
    assertTrue(request.hasParam("n"));
    assertFalse(request.hasParam("empty"));
    assertFalse(new HttpRequest("").hasParams());
  }

  @Test
  public void addParaKeepsNonEmptyPairsInOrder() {
    final HttpRequest request = new HttpRequest("http://host/path");
    request.addPara("id", 7);
    request.addPara("", "dropped");
    request.addPara("none", null);
    request.addPara("id", "a+b c");
    assertEquals("http://host/path?id=7&id=a%2Bb%20c", request.getRequestURL());
    assertEquals("id=7&id=a+b c", request.getParameters());
    assertFalse(request.hasBinaryParams());
    request.addPara("note", "", "text/plain");
    request.addPara("file", null, "image/png", "a.png");
    assertFalse(request.hasBinaryParams());
  }

  @Test
  public void binaryPartsAreWrittenAsMultipartFormData() throws Exception {
    final HttpRequest request = new HttpRequest("http://host/upload");
    request.setContentType(HttpRequest.MULTIPART_FORM_DATA);
    request.addPara("file", new byte[]{1, 2}, "image/png", "a.png");
    request.addPara("note", "hi", "text/plain");
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    request.outputBinaryParametersInMultipart(out, "XYZ");
    assertEquals("--XYZ\r\n"
        + "Content-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
        + "Content-Type: image/png\r\n\r\n\u0001\u0002\r\n"
        + "--XYZ\r\n"
        + "Content-Disposition: form-data; name=\"note\"\r\n"
        + "Content-Type: text/plain; charset=utf-8\r\n\r\nhi\r\n"
        + "--XYZ--\r\n", out.toString(StandardCharsets.ISO_8859_1.name()));
    assertEquals(HttpRequest.MULTIPART_FORM_DATA, request.getContentType());
  }
}
