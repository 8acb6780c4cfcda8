package cir.ca.wearables.sony;
