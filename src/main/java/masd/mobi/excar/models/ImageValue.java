/*
 * Image reference holding a link, a thumbnail and a local path, settable at construction.
 */
package masd.mobi.excar.models;

public class ImageValue {
    public String link;
    public String thumb;
    public String localPath;

     public ImageValue(){}
    public ImageValue(String _path){
        localPath = _path;
    }
}
