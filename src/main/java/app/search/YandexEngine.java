package app.search;

public class YandexEngine implements SearchEngine {
    @Override
    public String getMobileUrl() {
        return "https://www.yandex.ru/search/touch/?text=";
    }

    @Override
    public String getName() {
        return "yandex";
    }

    @Override
    public String getDesktopUrl() {
        return "https://yandex.ru/search/?text=";
    }
}
