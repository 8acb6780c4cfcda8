package cir.ca.fragments;

import android.view.View;

import cir.ca.utils.CircaErrorException;

import rx.Observer;

public class NewsBriefFragment$BriefObserver implements Observer {
   private NewsBriefFragment fragment;

   public NewsBriefFragment$BriefObserver(NewsBriefFragment f) {
      this.fragment = f;
   }

   @Override
   public final void onCompleted() {
      // Completion only hides the progress bar; onError also stops the swipe refresh.
      this.fragment.progressBar.setVisibility(View.GONE);
   }

   @Override
   public final void onError(Throwable t) {
      this.fragment.swipeRefresh.setRefreshing(false);
      this.fragment.progressBar.setVisibility(View.GONE);
      t.getMessage();

      try {
         throw t;
      } catch (Throwable caught) {
         caught.printStackTrace();
         t.printStackTrace();
         // CircaErrorException messages are shown as they are; any other error shows "Offline
         // Access".
         if(t instanceof CircaErrorException) {
            this.fragment.showMessage(t.getMessage());
         } else {
            this.fragment.showMessage("Offline Access");
         }
      }
   }

   @Override
   public final void onNext(Object object) {
      NewsBriefFragment$BriefObservableResult result = (NewsBriefFragment$BriefObservableResult)object;
      // Stored on the fragment before the adapters are filled from it.
      this.fragment.observableResult = result;
      this.fragment.populateAdapters(result);
   }
}
