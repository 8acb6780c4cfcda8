/*
 * Plain holder for one flattened story entry shown as a card.
 */
package cir.ca.wearables.sony;

class Thing {
    public String caption;
    public String type;
    public String text;
    public String attribution;
    public String image;
}
