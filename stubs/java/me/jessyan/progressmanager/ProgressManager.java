// Stand-in for me.jessyan.progressmanager.ProgressManager (ProgressManager library): a network interceptor
// wraps the response body of a listened URL and reports the bytes read to its listeners on the reading thread.
package me.jessyan.progressmanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private final Map<String, List<ProgressListener>> listeners = new HashMap<>();

  private ProgressManager() {}

  public static ProgressManager getInstance() { return INSTANCE; }

  /**
   * Only response bodies are wrapped, and listeners are called on the reading thread after every
   * read; the library also tracks request bodies and posts throttled updates to the main thread.
   */
  public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
    return builder.addNetworkInterceptor(chain -> {
      Response response = chain.proceed(chain.request());
      List<ProgressListener> list = listenersFor(chain.request().url().toString());
      if (list == null || response.body() == null) return response;
      return response.newBuilder().body(new ProgressBody(response.body(), list)).build();
    });
  }

  public synchronized void addResponseListener(String url, ProgressListener listener) {
    listeners.computeIfAbsent(url, k -> new ArrayList<>()).add(listener);
  }

  private synchronized List<ProgressListener> listenersFor(String url) {
    List<ProgressListener> list = listeners.get(url);
    return list == null ? null : new ArrayList<>(list);
  }

  private static final class ProgressBody extends ResponseBody {
    private final ResponseBody body;
    private final List<ProgressListener> list;
    private final long id = System.currentTimeMillis();
    private BufferedSource source;

    ProgressBody(ResponseBody body, List<ProgressListener> list) {
      this.body = body;
      this.list = list;
    }

    @Override public MediaType contentType() { return body.contentType(); }

    @Override public long contentLength() { return body.contentLength(); }

    @Override public BufferedSource source() {
      if (source == null) source = Okio.buffer(new ForwardingSource(body.source()) {
        long read;

        @Override public long read(Buffer sink, long byteCount) throws IOException {
          long n;
          try {
            n = super.read(sink, byteCount);
          } catch (IOException e) {
            for (ProgressListener l : list) l.onError(id, e);
            throw e;
          }
          if (n != -1) {
            read += n;
            ProgressInfo info = new ProgressInfo(read, contentLength());
            for (ProgressListener l : list) l.onProgress(info);
          }
          return n;
        }
      });
      return source;
    }
  }
}
