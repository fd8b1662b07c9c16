package com.atlassian.ers.sdk.service;

import com.atlassian.ers.sdk.service.models.PartialUpdateRequest;
import com.atlassian.ers.sdk.service.models.QueryResponse;
import com.atlassian.ers.sdk.service.models.SimpleQueryRequest;

import java.util.Optional;

public interface SimpleCrudServiceInterface {

    /**
     * Create a node in ERS for the given domain model following the rules prescribed below
     * Returns the created node as a domain object
     *
     * Rules that are used to create the node are as follows:
     *  - field with annotation @{ErsProperty} is added as property to the request with the annotation's name as the key
     *  - field with annotation @{NodeId} is added as id to the request
     *  - field with annotation @{NodeVersion} is added as version to the request
     *
     * Further the node type and schema version are taken from the class annotation @{SchemaInfo}
     */
    public <T> T create(T domainModel, String workspaceAri);


    /**
     * Replace a node in ERS for the given domain model following the rules prescribed below
     * Returns the created node as a domain object
     *
     * Rules that are used to create the node are as follows:
     *  - field with annotation @{ErsProperty} is added as property to the request with the annotation's name as the key
     *  - field with annotation @{NodeId} is added as id to the request
     *  - field with annotation @{NodeVersion} is added as version to the request
     *  - in case a node with the same id exists, it is overwritten
     *  Further the node type and schema version are taken from the class annotation @{SchemaInfo}
     */
    public <T> T replace(T domainModel, String workspaceAri);

    /**
     * find a node in ERS for the given id following the rules prescribed above.
     * Returns an object of the domain model class
     */
    public <T> Optional<T> findById(String id, Class<T> domainModelClass, String workspaceAri);

    /**
     * Deletes the node with the given id; the domain model class must carry @{SchemaInfo}.
     */
    public <T> void deleteById(String id, Class<T> domainModelClass, String workspaceAri);

    /**
     * Query nodes for a given domain model class and request. Fetches one page of data
     * for the given index and hash value
     *
     * @param simpleQueryRequest query request contains the index and hash value.
     * It optionally also contains the pagination key and page size.
     */
    public <T> QueryResponse<T> simpleQuery(SimpleQueryRequest<T> simpleQueryRequest, String workspaceAri);

    /**
     * Do Partial update is used add props , remove props or set props compared to replace command
     */

    public <T> T partialUpdate(PartialUpdateRequest<T> partialUpdateRequest, String workspaceAri);




}
