package app.search;

public class HaosouEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://m.so.com/s?q=";
    }

    @Override
    public String getName() {
        return "haosou";
    }

    @Override
    public String getDesktopUrl() {
        return "https://www.so.com/s?q=";
    }
}
