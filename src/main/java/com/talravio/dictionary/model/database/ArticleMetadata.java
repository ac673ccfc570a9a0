/*
 * Immutable sync metadata for one article: a client ID, server and client version numbers and an
 * update time. Every change returns a new instance. updateFromServerMetadata replaces the server
 * version and keeps the later update time. updateFromClientMetadata replaces the client version
 * and stamps the current time. serverPartEquals compares only the server-side fields.
 */
package com.talravio.dictionary.model.database;

public class ArticleMetadata {
    private final String clientId;
    private final int serverVersionId;
    private final int clientVersionId;
    private final int updateTime;

    public ArticleMetadata(String clientId, int serverVersionId, int clientVersionId, int updateTime) {
        // Null becomes "", so getClientId and getClientIdNumber never see null.
        this.clientId = clientId == null ? "" : clientId;
        this.serverVersionId = serverVersionId;
        this.clientVersionId = clientVersionId;
        this.updateTime = updateTime;
    }

    /**
     * Returns the client ID or an empty string if none is set.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the client ID as a number or 0 if none is set.
     */
    public int getClientIdNumber() {
        // A non-empty ID that is not a decimal integer throws NumberFormatException.
        return clientId.length() > 0 ? Integer.parseInt(clientId, 10) : 0;
    }

    /**
     * True if a non-zero client ID is set.
     */
    public boolean hasClientId() {
        // An ID of "0" counts as unset, just like "".
        return getClientIdNumber() != 0;
    }

    public int getServerVersionId() {
        return serverVersionId;
    }

    public int getClientVersionId() {
        return clientVersionId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public ArticleMetadata withClientId(String clientId) {
        return new ArticleMetadata(clientId, serverVersionId, clientVersionId, updateTime);
    }

    public ArticleMetadata updateFromServerMetadata(ArticleMetadata serverMetadata) {
        // Keeps the local client ID and version. The time is the later one, so a local 100 and a
        // server 90 keep 100.
        return new ArticleMetadata(clientId, serverMetadata.getServerVersionId(), clientVersionId, Math.max(updateTime, serverMetadata.getUpdateTime()));
    }

    public ArticleMetadata updateFromClientMetadata(int clientVersionId) {
        return new ArticleMetadata(clientId, serverVersionId, clientVersionId, UnixTimestampUtils.now());
    }

    /**
     * The client ID and client version are ignored.
     */
    public boolean serverPartEquals(ArticleMetadata metadata) {
        return serverVersionId == metadata.getServerVersionId() &&
                updateTime == metadata.getUpdateTime();
    }
}
