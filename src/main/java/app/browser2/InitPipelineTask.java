package app.browser2;

import app.tabs.TabStore;

public class InitPipelineTask implements Runnable {
	public final BlockerSession tab;
	public InitPipelineTask(BlockerSession tab) {
		this.tab = tab;
	}

	@Override
	public final void run() {
		BlockerSession tab = this.tab;
		TabStore tabStore = tab.tabStore;
		SourceCallable callable = new SourceCallable(tab, tabStore);
		f.a.a.f.d.d.a source = new f.a.a.f.d.d.a<>(callable);
		UnfinishedFilter unfinishedFilter = UnfinishedFilter.INSTANCE;
		// Empty tab states are filtered out, so only non-empty tab lists reach TabUpdateConsumer;
		// DecrementTabTask is the completion action.
		f.a.a.f.d.b.d_2 filtered = new f.a.a.f.d.b.d_2<>(source, unfinishedFilter);
		ResultFieldExtractor resultFieldExtractor = ResultFieldExtractor.INSTANCE;
		((d.q_2) new f.a.a.f.d.b.e_2<>(filtered, resultFieldExtractor).p(f.a.a.j.a.b).n(f.a.a.a.c.b_2.a()).q(c.m.a.a(tab.getUrlString())))
				.g(new TabUpdateConsumer(tab), ErrorConsumer.INSTANCE, new DecrementTabTask(tab));
	}
}
