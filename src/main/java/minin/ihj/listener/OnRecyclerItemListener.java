package minin.ihj.listener;

public interface OnRecyclerItemListener {
    void onClick(String one,String two,String three);
}
