/*
 * Adapts an Apache multipart entity to the Google HTTP client's content interface. Parts go into
 * one MultipartEntity, and the length, type and body are all read back from that entity. Add every
 * part before the client reads any of these.
 */
package com.talmemex.haogougou.network;

import com.google.api.client.http.AbstractHttpContent;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

// multipart / form-data
public class MultipartFormDataContent extends AbstractHttpContent {

    private MultipartEntity mReqEntity = new MultipartEntity();

    protected MultipartFormDataContent(String type) {
        super(type);
    }

    public void addPart(String name, ContentBody entity) {
        mReqEntity.addPart(name, entity);
    }

    @Override
    protected long computeLength() throws IOException {
        return mReqEntity.getContentLength();
    }

    /**
     * Returns the entity's own type, not the one passed to the constructor.
     */
    @Override
    public String getType() {
        return mReqEntity.getContentType().getValue();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        mReqEntity.writeTo(out);
    }

}
