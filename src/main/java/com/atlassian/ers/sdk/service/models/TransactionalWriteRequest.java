package com.atlassian.ers.sdk.service.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds one list per operation kind. Entries keep the order they were added within their own list,
 * but nothing records the order across different kinds.
 */
public class TransactionalWriteRequest {

  private final List<CreateWrapper> createRequests;
  private final List<ReplaceWrapper> replaceRequests;
  private final List<PartialUpdateWrapper> partialUpdateRequests;
  private final List<DeleteWrapper> deleteRequests;
  private final List<CheckWrapper> checkRequests;

  /**
   * The builder's lists are assigned, not copied. Adding to the builder after build() also changes
   * every request it already built.
   */
  private TransactionalWriteRequest(Builder builder) {
    createRequests = builder.createRequests;
    replaceRequests = builder.replaceRequests;
    partialUpdateRequests = builder.partialUpdateRequests;
    deleteRequests = builder.deleteRequests;
    checkRequests = builder.checkRequests;
  }

  /**
   * Returns the list of create requests in the transaction.
   *
   * @return list of create requests
   */
  public List<CreateWrapper> getCreateRequests() {
    // Returns the backing mutable list itself, so changes made by a caller become part of this
    // request.
    return createRequests;
  }

  /**
   * Returns the list of replace requests in the transaction.
   *
   * @return list of replace requests
   */
  public List<ReplaceWrapper> getReplaceRequests() {
    return replaceRequests;
  }

  /**
   * Returns the list of partial update requests in the transaction.
   *
   * @return list of partial update requests
   */
  public List<PartialUpdateWrapper> getPartialUpdateRequests() {
    return partialUpdateRequests;
  }

  /**
   * Returns the list of delete requests in the transaction.
   *
   * @return list of delete requests
   */
  public List<DeleteWrapper> getDeleteRequests() {
    return deleteRequests;
  }

  /**
   * Returns the list of check requests in the transaction.
   *
   * @return list of check requests
   */
  public List<CheckWrapper> getCheckRequests() {
    return checkRequests;
  }

  /**
   * Creates a new builder for constructing a {@link TransactionalWriteRequest}.
   *
   * @return a new builder instance
   */
  public static Builder builder() {
    // Each call starts from five empty lists.
    return new Builder();
  }

  /** Builder class for creating {@link TransactionalWriteRequest} instances. */
  public static class Builder {

    /**
     * Every list starts empty, so an operation kind that was never used gives an empty list rather
     * than null.
     */
    private final List<CreateWrapper> createRequests = new ArrayList<>();
    private final List<ReplaceWrapper> replaceRequests = new ArrayList<>();
    private final List<PartialUpdateWrapper> partialUpdateRequests = new ArrayList<>();
    private final List<DeleteWrapper> deleteRequests = new ArrayList<>();
    private final List<CheckWrapper> checkRequests = new ArrayList<>();

    /**
     * Adds a create request with a condition to the transaction.
     *
     * @param domainModel the domain model object to be created
     * @param condition the condition to be applied to the create operation
     * @return the builder instance for method chaining
     */
    public Builder create(Object domainModel, Condition condition) {
      // Optional.of throws NullPointerException on a null condition. Use the one-argument overload
      // when no condition applies.
      createRequests.add(new CreateWrapper(domainModel, Optional.of(condition)));
      return this;
    }

    /**
     * Adds a create request without a condition to the transaction.
     *
     * @param domainModel the domain model object to be created
     * @return the builder instance for method chaining
     */
    public Builder create(Object domainModel) {
      createRequests.add(new CreateWrapper(domainModel, Optional.empty()));
      return this;
    }

    /**
     * Adds a replace request with a condition to the transaction.
     *
     * @param domainModel the domain model object to be replaced
     * @param condition the condition to be applied to the replace operation
     * @return the builder instance for method chaining
     */
    public Builder replace(Object domainModel, Condition condition) {
      replaceRequests.add(new ReplaceWrapper(domainModel, Optional.of(condition)));
      return this;
    }

    /**
     * Adds a replace request without a condition to the transaction.
     *
     * @param domainModel the domain model object to be replaced
     * @return the builder instance for method chaining
     */
    public Builder replace(Object domainModel) {
      replaceRequests.add(new ReplaceWrapper(domainModel, Optional.empty()));
      return this;
    }

    /**
     * Adds a partial update request with a condition to the transaction.
     *
     * @param partialUpdateRequest the partial update request
     * @param condition the condition to be applied to the partial update operation
     * @return the builder instance for method chaining
     */
    public Builder partialUpdate(
        PartialUpdateRequest partialUpdateRequest, Condition condition) {
      partialUpdateRequests.add(
          new PartialUpdateWrapper(partialUpdateRequest, Optional.of(condition)));
      return this;
    }

    /**
     * Adds a partial update request without a condition to the transaction.
     *
     * @param partialUpdateRequest the partial update request
     * @return the builder instance for method chaining
     */
    public Builder partialUpdate(PartialUpdateRequest partialUpdateRequest) {
      partialUpdateRequests.add(
          new PartialUpdateWrapper(partialUpdateRequest, Optional.empty()));
      return this;
    }

    /**
     * Adds a delete request with a condition to the transaction.
     *
     * @param id the ID of the item to be deleted
     * @param entityType the class type of the item to be deleted
     * @param condition the condition to be applied to the delete operation
     * @return the builder instance for method chaining
     */
    public Builder delete(String id, Class entityType, Condition condition) {
      deleteRequests.add(new DeleteWrapper(id, entityType, Optional.of(condition)));
      return this;
    }

    /**
     * Adds a delete request without a condition to the transaction.
     *
     * @param id the ID of the item to be deleted
     * @param entityType the class type of the item to be deleted
     * @return the builder instance for method chaining
     */
    public Builder delete(String id, Class entityType) {
      deleteRequests.add(new DeleteWrapper(id, entityType, Optional.empty()));
      return this;
    }

    /**
     * Adds a check request with a condition to the transaction.
     *
     * @param id the ID of the item to be checked
     * @param entityType the class type of the item to be checked
     * @param condition the condition to be applied to the check operation
     * @return the builder instance for method chaining
     */
    public Builder check(String id, Class entityType, Condition condition) {
      // A check has no unconditional form. For that reason CheckWrapper stores the Condition
      // directly instead of as an Optional, and there is no overload without it.
      checkRequests.add(new CheckWrapper(id, entityType, condition));
      return this;
    }

    /**
     * Builds a {@link TransactionalWriteRequest} instance.
     *
     * @return a new TransactionalWriteRequest
     */
    public TransactionalWriteRequest build() {
      // Calling build twice gives two requests backed by the same five lists.
      return new TransactionalWriteRequest(this);
    }
  }

  public record CreateWrapper(Object create, Optional<Condition> condition) {}

  public record ReplaceWrapper(Object replace, Optional<Condition> condition) {}

  public record PartialUpdateWrapper(
      PartialUpdateRequest<Object> partialUpdateRequest, Optional<Condition> condition) {}

  /**
   * dClass is the entity class used to identify the item together with id.
   */
  public record DeleteWrapper(String id, Class dClass, Optional<Condition> condition) {}

  public record CheckWrapper(String id, Class dClass, Condition condition) {}
}
