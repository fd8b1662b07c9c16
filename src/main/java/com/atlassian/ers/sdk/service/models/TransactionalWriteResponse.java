package com.atlassian.ers.sdk.service.models;

import java.util.List;

/**
 * Results are grouped by operation kind in the same five categories as TransactionalWriteRequest.
 */
public class TransactionalWriteResponse {

  /**
   * Each list defaults to an immutable empty List.of(), so a getter returns an empty list for a
   * kind that was never set. Adding to such a default throws UnsupportedOperationException.
   */
  private List<TransactionalOperationResponse> createResponses = List.of();
  private List<TransactionalOperationResponse> replaceResponses = List.of();
  private List<TransactionalOperationResponse> partialUpdateResponses = List.of();
  private List<TransactionalOperationResponse> deleteResponses = List.of();
  private List<TransactionalOperationResponse> checkResponses = List.of();

  /**
   * Returns the list of create responses from the transaction.
   *
   * @return list of create responses
   */
  public List<TransactionalOperationResponse> getCreateResponses() {
    return createResponses;
  }

  /**
   * Returns the list of replace responses from the transaction.
   *
   * @return list of replace responses
   */
  public List<TransactionalOperationResponse> getReplaceResponses() {
    return replaceResponses;
  }

  /**
   * Returns the list of partial update responses from the transaction.
   *
   * @return list of partial update responses
   */
  public List<TransactionalOperationResponse> getPartialUpdateResponses() {
    return partialUpdateResponses;
  }

  /**
   * Returns the list of delete responses from the transaction.
   *
   * @return list of delete responses
   */
  public List<TransactionalOperationResponse> getDeleteResponses() {
    return deleteResponses;
  }

  /**
   * Returns the list of check responses from the transaction.
   *
   * @return list of check responses
   */
  public List<TransactionalOperationResponse> getCheckResponses() {
    return checkResponses;
  }

  /**
   * Sets the list of create responses.
   *
   * @param createResponses list of create responses
   */
  public void setCreateResponses(List<TransactionalOperationResponse> createResponses) {
    // Stores the given list as is, with no copy and no null check. A later change to the caller's
    // list is visible here, and passing null makes the getter return null.
    this.createResponses = createResponses;
  }

  /**
   * Sets the list of replace responses.
   *
   * @param replaceResponses list of replace responses
   */
  public void setReplaceResponses(List<TransactionalOperationResponse> replaceResponses) {
    this.replaceResponses = replaceResponses;
  }

  /**
   * Sets the list of partial update responses.
   *
   * @param partialUpdateResponses list of partial update responses
   */
  public void setPartialUpdateResponses(
      List<TransactionalOperationResponse> partialUpdateResponses) {
    this.partialUpdateResponses = partialUpdateResponses;
  }

  /**
   * Sets the list of delete responses.
   *
   * @param deleteResponses list of delete responses
   */
  public void setDeleteResponses(List<TransactionalOperationResponse> deleteResponses) {
    this.deleteResponses = deleteResponses;
  }

  /**
   * Sets the list of check responses.
   *
   * @param checkResponses list of check responses
   */
  public void setCheckResponses(List<TransactionalOperationResponse> checkResponses) {
    this.checkResponses = checkResponses;
  }
}
