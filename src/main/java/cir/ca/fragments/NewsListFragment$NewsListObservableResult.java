/*
 * Empty type: its constructor accepts the list fragment and keeps nothing.
 */
package cir.ca.fragments;

public class NewsListFragment$NewsListObservableResult
{
    public NewsListFragment$NewsListObservableResult(NewsListFragment newsListFragment)
    {
    }
}
