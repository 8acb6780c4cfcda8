package cir.ca.fragments;

/**
 * Binds the fields every story-page holder shares; BaseViewHolder's injector does the work.
 */
public class AltStoryFragment$BaseViewHolder$$ViewInjector<T extends AltStoryFragment$BaseViewHolder>
  extends BaseViewHolder$$ViewInjector<T>
{
}
