/*
 * Holds a single shared, lazily created instance that passes one Car object between screens
 * through a simple setter and getter.
 */
package masd.mobi.excar.controller;

import masd.mobi.excar.models.Car;

public class DataBridge {
    private static DataBridge instance = null;
    private Car car;

    public static DataBridge getInstance() {
        if (instance == null) {
            instance = new DataBridge();
        }
        return instance;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }
}
