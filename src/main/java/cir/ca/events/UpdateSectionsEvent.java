/*
 * Carries a list of Filter objects, stored by reference as passed in.
 */
package cir.ca.events;

import cir.ca.models.Filter;

import java.util.List;

public class UpdateSectionsEvent {

    public List<Filter> filters;

    public UpdateSectionsEvent(final List<Filter> filters) {
        this.filters = filters;
    }

}
