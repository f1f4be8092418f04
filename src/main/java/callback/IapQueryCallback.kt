package callback

/**
 * The callback of a store query that a market helper keeps while its query runs.
 */
interface IapQueryCallback
