/*
 * Tells the caller that certification succeeded or was declined or closed.
 */
package qs921.deepsea.certification;

public interface CertificationListener {
    void onSuccess();

    void onCancelClick();
}
