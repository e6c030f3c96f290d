package minin.ihj.listener;

public interface OnClickFolder{
    void click(String title,String link);
}
