/*
 * Wraps an OkHttp Cookie so that it can go through Java serialization. writeObject stores the
 * cookie's fields one by one, and readObject reads them back in the same order to build a new
 * Cookie. getCookies prefers that rebuilt cookie over the one passed to the constructor.
 */
package com.weldevel.base.utils.http.okhttp.cookies;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * 自持序列化的COOKIE存储类
 */
public class SerializableOkHttpCookies implements Serializable {
    /**
     * Both fields are transient, so default serialization skips them; after deserialization
     * cookies is null and only clientCookies is set.
     */
    private transient final Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    // 自定义序列化，原因是cookies默认不支持序列化
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order of these writes must match the reads in readObject exactly, since the stream
        // carries no field names.
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    // 恢复反序列化
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent 标志决定是否设置过期时间
        boolean persistent = in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value);
        // Only a persistent cookie gets its expiry back; a session cookie is rebuilt without
        // expiresAt.
        builder = persistent ? builder.expiresAt(expiresAt) : builder;
        // hostOnly selects hostOnlyDomain, so a host-only cookie stays limited to its exact host
        // instead of also matching subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}
