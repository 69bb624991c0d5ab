/*
 * Holds one search response as a tree of plain serializable objects. The top level carries a
 * message, a FontBean and a DataBean, and DataBean branches into lists and groups of further
 * nested beans. Apart from DataBean.toString, every member only stores or returns a value, with no
 * validation, copying or cross-field logic, so whatever fills the tree decides which parts exist.
 * Apart from three FontBean strings that start empty, every reference field starts null, so
 * callers must null-check each level before going deeper. Each nested class is static, so any of
 * them can be built and passed around without an enclosing instance.
 */
package com.raldario.reader.judian.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SearchResultBean implements Serializable {
	private DataBean data;
	private FontBean font;
	private String message;

	/**
	 * Five strings with no relation enforced between them; each setter replaces one field and
	 * leaves the other four untouched.
	 */
	public final static class FontBean implements Serializable {

		/**
		 * The empty-string default holds only until setId is called; setId accepts null, so getId
		 * can still return null despite this initialiser.
		 */
		@Nullable
		private String id = "";
		@Nullable
		private String name = "";// 字体名
		@Nullable
		private String token = "";
		/**
		 * Unlike id, name and token, ttf and woff have no initialiser, so they stay null until
		 * set, and an absence check has to differ by field.
		 */
		@Nullable
		private String ttf;
		@Nullable
		private String woff;
		/**
		 * This annotation applies to getId, the next declaration; getName, getToken, getTtf and
		 * getWoff carry none, although each of them can return null.
		 */
		@Nullable

		public final String getId() {
			return id;
		}

		public final String getName() {
			return name;
		}

		public final String getToken() {
			return token;
		}

		public final String getTtf() {
			return ttf;
		}

		public final String getWoff() {
			return woff;
		}

		/**
		 * Setters store the argument exactly as given, with no trimming and no conversion of null
		 * to empty, so setName(null) replaces the empty default with null.
		 */
		public final void setId(@Nullable String id) {
			this.id = id;
		}

		public final void setName(@Nullable String name) {
			this.name = name;
		}

		public final void setToken(@Nullable String token) {
			this.token = token;
		}

		public final void setTtf(@Nullable String ttf) {
			this.ttf = ttf;
		}

		public final void setWoff(@Nullable String woff) {
			this.woff = woff;
		}
	}

	/**
	 * Main body of a result. Every field is set and read on its own, and none is required, so a
	 * consumer should treat each section as optional and expect any subset to be null.
	 */
	public final static class DataBean implements Serializable {

		@Nullable
		private String correctWord;// 校正词
		@Nullable
		private List<EntriesBean> entries;
		@Nullable
		private List<EpochsBean> epochs;
		@Nullable
		private List<String> fanyici;// 反义词
		/**
		 * String-to-string map, kept as whatever instance was set; it is independent of
		 * lazyFields, and no key of one is checked against the other.
		 */
		@Nullable
		private Map<String, String> fields;
		@Nullable
		private String headword;// 字头
		@Nullable
		private InfoBean info;
		@Nullable
		private List<String> jinyici;// 近义词
		@Nullable
		private List<String> lazyFields;
		@Nullable
		private List<PlaceNamesBean> placeNames;
		@Nullable
		private List<ShiCiBean> shici;

		@Nullable
		private ShiwenBean shiwen;

		/**
		 * A grouped object rather than a list; ShuFaGroup holds five parallel lists with a
		 * matching fields object.
		 */
		@Nullable
		private ShuFaGroup shufa;

		@Nullable
		private List<String> tongyici;// 同义词
		@Nullable
		private YuanliuGroup yuanliu;

		/**
		 * These getters return the stored references directly, with no copy or unmodifiable
		 * wrapper, so adding to or editing a returned list or map changes this bean. A null return
		 * means the section was never set, which differs from an empty collection.
		 */
		@Nullable
		public final String getCorrectWord() {
			return correctWord;
		}

		@Nullable
		public final List<EntriesBean> getEntries() {
			return entries;
		}

		@Nullable
		public final List<EpochsBean> getEpochs() {
			return epochs;
		}

		@Nullable
		public final List<String> getFanyici() {
			return fanyici;
		}

		@Nullable
		public final Map<String, String> getFields() {
			return fields;
		}

		@Nullable
		public final String getHeadword() {
			return headword;
		}

		@Nullable
		public final InfoBean getInfo() {
			return info;
		}

		@Nullable
		public final List<String> getJinyici() {
			return jinyici;
		}

		@Nullable
		public final List<String> getLazyFields() {
			return lazyFields;
		}

		@Nullable
		public final List<PlaceNamesBean> getPlaceNames() {
			return placeNames;
		}

		@Nullable
		public final List<ShiCiBean> getShici() {
			return shici;
		}

		@Nullable
		public final ShiwenBean getShiwen() {
			return shiwen;
		}

		@Nullable
		public final ShuFaGroup getShufa() {
			return shufa;
		}

		@Nullable
		public final List<String> getTongyici() {
			return tongyici;
		}

		@Nullable
		public final YuanliuGroup getYuanliu() {
			return yuanliu;
		}

		/**
		 * Setters keep the caller's own collection instance, so later changes the caller makes to
		 * that list or map are visible through this bean; pass a fresh collection if that sharing
		 * is unwanted.
		 */
		public final void setCorrectWord(@Nullable String correctWord) {
			this.correctWord = correctWord;
		}

		public final void setEntries(@Nullable List<EntriesBean> entries) {
			this.entries = entries;
		}

		public final void setEpochs(@Nullable List<EpochsBean> epochs) {
			this.epochs = epochs;
		}

		public final void setFanyici(@Nullable List<String> fanyici) {
			this.fanyici = fanyici;
		}

		public final void setFields(@Nullable Map<String, String> fields) {
			this.fields = fields;
		}

		public final void setHeadword(@Nullable String headword) {
			this.headword = headword;
		}

		public final void setInfo(@Nullable InfoBean info) {
			this.info = info;
		}

		public final void setJinyici(@Nullable List<String> jinyici) {
			this.jinyici = jinyici;
		}

		public final void setLazyFields(@Nullable List<String> lazyFields) {
			this.lazyFields = lazyFields;
		}

		public final void setPlaceNames(@Nullable List<PlaceNamesBean> placeNames) {
			this.placeNames = placeNames;
		}

		public final void setShici(@Nullable List<ShiCiBean> shici) {
			this.shici = shici;
		}

		public final void setShiwen(@Nullable ShiwenBean shiwen) {
			this.shiwen = shiwen;
		}

		public final void setShufa(@Nullable ShuFaGroup shufa) {
			this.shufa = shufa;
		}

		public final void setTongyici(@Nullable List<String> tongyici) {
			this.tongyici = tongyici;
		}

		public final void setYuanliu(@Nullable YuanliuGroup yuanliu) {
			this.yuanliu = yuanliu;
		}

		/**
		 * Builds a one-line summary by string concatenation, which prints any null field as the
		 * text null. correctWord, fanyici, jinyici, lazyFields and tongyici are left out. Nested
		 * beans do not override toString, so they appear in Object's default class-name-and-hash
		 * form, and a list such as ArrayList shows as brackets around those forms. For example, a
		 * DataBean with only headword set to X prints DataBean(headword=X, fields=null, info=null,
		 * ... epochs=null).
		 */
		@Override
		public String toString() {
			return "DataBean(headword=" + headword + ", fields=" + fields
					+ ", info=" + info + ", shiwen=" + shiwen + ", shufa="
					+ shufa + ", yuanliu=" + yuanliu + ", shici=" + shici
					+ ", entries=" + entries + ", placeNames=" + placeNames
					+ ", epochs=" + epochs + ")";
		}

		/**
		 * Holds five DanziChild lists under the keys caoshu, kaishu, lishu, xingshu and zhuanshu,
		 * plus a ShuFaFieldsBean whose five strings use the same keys. Nothing checks that a
		 * string in fields matches its list, or that a list is non-empty when its string is set.
		 */
		public final static class ShuFaGroup implements Serializable {
			/**
			 * Declared as ArrayList rather than List, so the matching setters accept only
			 * ArrayList instances, unlike the List-typed fields of DataBean.
			 */
			private ArrayList<DanziChild> caoshu;
			private ShuFaFieldsBean fields;
			private ArrayList<DanziChild> kaishu;
			private ArrayList<DanziChild> lishu;
			private ArrayList<DanziChild> xingshu;
			private ArrayList<DanziChild> zhuanshu;

			/**
			 * One nullable string per list of the enclosing group, under the same name. It is a
			 * separate object, so ShuFaGroup.getFields can return null while the lists are set,
			 * and the reverse can also happen.
			 */
			public final static class ShuFaFieldsBean implements Serializable {
				@Nullable
				private String caoshu;
				@Nullable
				private String kaishu;
				@Nullable
				private String lishu;
				@Nullable
				private String xingshu;
				@Nullable
				private String zhuanshu;

				@Nullable
				public final String getCaoshu() {
					return caoshu;
				}

				@Nullable
				public final String getKaishu() {
					return kaishu;
				}

				@Nullable
				public final String getLishu() {
					return lishu;
				}

				@Nullable
				public final String getXingshu() {
					return xingshu;
				}

				@Nullable
				public final String getZhuanshu() {
					return zhuanshu;
				}

				public final void setCaoshu(@Nullable String caoshu) {
					this.caoshu = caoshu;
				}

				public final void setKaishu(@Nullable String kaishu) {
					this.kaishu = kaishu;
				}

				public final void setLishu(@Nullable String lishu) {
					this.lishu = lishu;
				}

				public final void setXingshu(@Nullable String xingshu) {
					this.xingshu = xingshu;
				}

				public final void setZhuanshu(@Nullable String zhuanshu) {
					this.zhuanshu = zhuanshu;
				}
			}

			/**
			 * Each getter returns its ArrayList itself, so adding to it changes the group; null
			 * means the list was never assigned.
			 */
			@Nullable
			public final ArrayList<DanziChild> getCaoshu() {
				return caoshu;
			}

			@Nullable
			public final ShuFaFieldsBean getFields() {
				return fields;
			}

			@Nullable
			public final ArrayList<DanziChild> getKaishu() {
				return kaishu;
			}

			@Nullable
			public final ArrayList<DanziChild> getLishu() {
				return lishu;
			}

			@Nullable
			public final ArrayList<DanziChild> getXingshu() {
				return xingshu;
			}

			@Nullable
			public final ArrayList<DanziChild> getZhuanshu() {
				return zhuanshu;
			}

			public final void setCaoshu(@Nullable ArrayList<DanziChild> caoshu) {
				this.caoshu = caoshu;
			}

			public final void setFields(@Nullable ShuFaFieldsBean fields) {
				this.fields = fields;
			}

			public final void setKaishu(@Nullable ArrayList<DanziChild> kaishu) {
				this.kaishu = kaishu;
			}

			public final void setLishu(@Nullable ArrayList<DanziChild> lishu) {
				this.lishu = lishu;
			}

			public final void setXingshu(@Nullable ArrayList<DanziChild> xingshu) {
				this.xingshu = xingshu;
			}

			public final void setZhuanshu(@Nullable ArrayList<DanziChild> zhuanshu) {
				this.zhuanshu = zhuanshu;
			}
		}

		/**
		 * Thirteen independent string fields. Values named years and adLunarYear are kept as text,
		 * so any arithmetic or sorting on them needs parsing by the caller, who must also handle
		 * null or non-numeric text.
		 */
		public final static class EpochsBean implements Serializable {

			@Nullable
			private String adLunarYear;// 公元农历年份
			@Nullable
			private String country;// 国家
			@Nullable
			private String diHao;
			@Nullable
			private String dynasty;// 朝代
			@Nullable
			private String emperor;// 君主
			@Nullable
			private String emperorName;// 君主名
			@Nullable
			private String ganzhi;
			/**
			 * nianHao, nianHao1 and nianHao2 are three separate fields with no link enforced among
			 * them; setting one leaves the other two unchanged.
			 */
			@Nullable
			private String nianHao;
			@Nullable
			private String nianHao1;
			@Nullable
			private String nianHao2;
			@Nullable
			private String period;// 纪元
			@Nullable
			private String regime;
			@Nullable
			private String years;

			@Nullable
			public final String getAdLunarYear() {
				return adLunarYear;
			}

			@Nullable
			public final String getCountry() {
				return country;
			}

			@Nullable
			public final String getDiHao() {
				return diHao;
			}

			@Nullable
			public final String getDynasty() {
				return dynasty;
			}

			@Nullable
			public final String getEmperor() {
				return emperor;
			}

			@Nullable
			public final String getEmperorName() {
				return emperorName;
			}

			@Nullable
			public final String getGanzhi() {
				return ganzhi;
			}

			@Nullable
			public final String getNianHao() {
				return nianHao;
			}

			@Nullable
			public final String getNianHao1() {
				return nianHao1;
			}

			@Nullable
			public final String getNianHao2() {
				return nianHao2;
			}

			@Nullable
			public final String getPeriod() {
				return period;
			}

			@Nullable
			public final String getRegime() {
				return regime;
			}

			@Nullable
			public final String getYears() {
				return years;
			}

			public final void setAdLunarYear(@Nullable String adLunarYear) {
				this.adLunarYear = adLunarYear;
			}

			public final void setCountry(@Nullable String country) {
				this.country = country;
			}

			public final void setDiHao(@Nullable String diHao) {
				this.diHao = diHao;
			}

			public final void setDynasty(@Nullable String dynasty) {
				this.dynasty = dynasty;
			}

			public final void setEmperor(@Nullable String emperor) {
				this.emperor = emperor;
			}

			public final void setEmperorName(@Nullable String emperorName) {
				this.emperorName = emperorName;
			}

			public final void setGanzhi(@Nullable String ganzhi) {
				this.ganzhi = ganzhi;
			}

			public final void setNianHao(@Nullable String nianHao) {
				this.nianHao = nianHao;
			}

			public final void setNianHao1(@Nullable String nianHao1) {
				this.nianHao1 = nianHao1;
			}

			public final void setNianHao2(@Nullable String nianHao2) {
				this.nianHao2 = nianHao2;
			}

			public final void setPeriod(@Nullable String period) {
				this.period = period;
			}

			public final void setRegime(@Nullable String regime) {
				this.regime = regime;
			}

			public final void setYears(@Nullable String years) {
				this.years = years;
			}

		}

		/**
		 * Six strings stored independently; todayName and todayName1 are distinct fields, so
		 * reading one never falls back to the other when it is null.
		 */
		public final static class PlaceNamesBean implements Serializable {

			@Nullable
			private String ancientName;// 古名
			@Nullable
			private String area;
			@Nullable
			private String era;// 朝代
			@Nullable
			private String evolutionChange;
			@Nullable
			private String todayName;
			@Nullable
			private String todayName1;// 今地名

			@Nullable
			public final String getAncientName() {
				return ancientName;
			}

			@Nullable
			public final String getArea() {
				return area;
			}

			@Nullable
			public final String getEra() {
				return era;
			}

			@Nullable
			public final String getEvolutionChange() {
				return evolutionChange;
			}

			@Nullable
			public final String getTodayName() {
				return todayName;
			}

			@Nullable
			public final String getTodayName1() {
				return todayName1;
			}

			public final void setAncientName(@Nullable String ancientName) {
				this.ancientName = ancientName;
			}

			public final void setArea(@Nullable String area) {
				this.area = area;
			}

			public final void setEra(@Nullable String era) {
				this.era = era;
			}

			public final void setEvolutionChange(@Nullable String evolutionChange) {
				this.evolutionChange = evolutionChange;
			}

			public final void setTodayName(@Nullable String todayName) {
				this.todayName = todayName;
			}

			public final void setTodayName1(@Nullable String todayName1) {
				this.todayName1 = todayName1;
			}
		}

		/**
		 * Five strings per entry; xml is held as raw text and is not parsed or checked here, so
		 * any structure inside it is left to whoever reads it.
		 */
		public final static class EntriesBean implements Serializable {
			@Nullable
			private String bookName;// 字典名
			/**
			 * Independent of DataBean.headword: the two are set separately and may differ or be
			 * null on their own.
			 */
			@Nullable
			private String headword;// 字头
			@Nullable
			private String id;
			@Nullable
			private String simplified;// 简体字
			@Nullable
			private String xml;

			@Nullable
			public final String getBookName() {
				return bookName;
			}

			@Nullable
			public final String getHeadword() {
				return headword;
			}

			@Nullable
			public final String getId() {
				return id;
			}

			@Nullable
			public final String getSimplified() {
				return simplified;
			}

			@Nullable
			public final String getXml() {
				return xml;
			}

			public final void setBookName(@Nullable String bookName) {
				this.bookName = bookName;
			}

			public final void setHeadword(@Nullable String headword) {
				this.headword = headword;
			}

			public final void setId(@Nullable String id) {
				this.id = id;
			}

			public final void setSimplified(@Nullable String simplified) {
				this.simplified = simplified;
			}

			public final void setXml(@Nullable String xml) {
				this.xml = xml;
			}

		}

		/**
		 * Same layout as ShuFaGroup, but with YuanliuChild lists under the keys chunqiu, shuowen,
		 * xizhou, yinshang and zhanguo, plus a YuanliuFieldsBean holding one string per key.
		 * Nothing keeps the strings and the lists consistent.
		 */
		public final static class YuanliuGroup implements Serializable {

			private ArrayList<YuanliuChild> chunqiu;// 春秋
			private YuanliuFieldsBean fields;
			// 说文
			private ArrayList<YuanliuChild> shuowen;
			// 西周
			private ArrayList<YuanliuChild> xizhou;
			private ArrayList<YuanliuChild> yinshang;
			// 战国
			private ArrayList<YuanliuChild> zhanguo;

			/**
			 * Mirrors the five list keys of YuanliuGroup as plain nullable strings; a string here
			 * may be set while the same-named list is null, or the reverse.
			 */
			public final static class YuanliuFieldsBean implements Serializable {
				@Nullable
				private String chunqiu;
				@Nullable
				private String shuowen;
				@Nullable
				private String xizhou;
				@Nullable
				private String yinshang;
				@Nullable
				private String zhanguo;

				@Nullable
				public final String getChunqiu() {
					return chunqiu;
				}

				@Nullable
				public final String getShuowen() {
					return shuowen;
				}

				@Nullable
				public final String getXizhou() {
					return xizhou;
				}

				@Nullable
				public final String getYinshang() {
					return yinshang;
				}

				@Nullable
				public final String getZhanguo() {
					return zhanguo;
				}

				public final void setChunqiu(@Nullable String chunqiu) {
					this.chunqiu = chunqiu;
				}

				public final void setShuowen(@Nullable String shuowen) {
					this.shuowen = shuowen;
				}

				public final void setXizhou(@Nullable String xizhou) {
					this.xizhou = xizhou;
				}

				public final void setYinshang(@Nullable String yinshang) {
					this.yinshang = yinshang;
				}

				public final void setZhanguo(@Nullable String zhanguo) {
					this.zhanguo = zhanguo;
				}
			}

			/**
			 * Returns the stored ArrayList itself, so changes made through the result alter the
			 * group; a null result is not the same as an empty list.
			 */
			@Nullable
			public final ArrayList<YuanliuChild> getChunqiu() {
				return chunqiu;
			}

			@Nullable
			public final YuanliuFieldsBean getFields() {
				return fields;
			}

			@Nullable
			public final ArrayList<YuanliuChild> getShuowen() {
				return shuowen;
			}

			@Nullable
			public final ArrayList<YuanliuChild> getXizhou() {
				return xizhou;
			}

			@Nullable
			public final ArrayList<YuanliuChild> getYinshang() {
				return yinshang;
			}

			@Nullable
			public final ArrayList<YuanliuChild> getZhanguo() {
				return zhanguo;
			}

			public final void setChunqiu(@Nullable ArrayList<YuanliuChild> chunqiu) {
				this.chunqiu = chunqiu;
			}

			public final void setFields(@Nullable YuanliuFieldsBean fields) {
				this.fields = fields;
			}

			public final void setShuowen(@Nullable ArrayList<YuanliuChild> shuowen) {
				this.shuowen = shuowen;
			}

			public final void setXizhou(@Nullable ArrayList<YuanliuChild> xizhou) {
				this.xizhou = xizhou;
			}

			public final void setYinshang(
					@Nullable ArrayList<YuanliuChild> yinshang) {
				this.yinshang = yinshang;
			}

			public final void setZhanguo(@Nullable ArrayList<YuanliuChild> zhanguo) {
				this.zhanguo = zhanguo;
			}
		}

		/**
		 * author and authorName are stored separately; authorName is not derived from
		 * author.getName(), so either may be null while the other is set, and the two can
		 * disagree.
		 */
		public final static class ShiCiBean implements Serializable {

			@Nullable
			private String annotation;// 注释
			@Nullable
			private String appreciation;// 鉴赏

			@Nullable
			private String appreciationAuthor;// 鉴赏作者
			@Nullable
			private AuthorBean author;
			@Nullable
			private String authorName;// 作者名
			@Nullable
			private String brandName;// 诗牌名
			@Nullable
			private String content;// 内容
			@Nullable
			private String name;// 名
			@Nullable
			private String wordOrder;// 字序

			@Nullable
			public final String getAnnotation() {
				return annotation;
			}

			@Nullable
			public final String getAppreciation() {
				return appreciation;
			}

			@Nullable
			public final String getAppreciationAuthor() {
				return appreciationAuthor;
			}

			@Nullable
			public final AuthorBean getAuthor() {
				return author;
			}

			@Nullable
			public final String getAuthorName() {
				return authorName;
			}

			@Nullable
			public final String getBrandName() {
				return brandName;
			}

			@Nullable
			public final String getContent() {
				return content;
			}

			@Nullable
			public final String getName() {
				return name;
			}

			@Nullable
			public final String getWordOrder() {
				return wordOrder;
			}

			public final void setAnnotation(@Nullable String annotation) {
				this.annotation = annotation;
			}

			public final void setAppreciation(@Nullable String appreciation) {
				this.appreciation = appreciation;
			}

			public final void setAppreciationAuthor(
					@Nullable String appreciationAuthor) {
				this.appreciationAuthor = appreciationAuthor;
			}

			public final void setAuthor(@Nullable AuthorBean author) {
				this.author = author;
			}

			public final void setAuthorName(@Nullable String authorName) {
				this.authorName = authorName;
			}

			public final void setBrandName(@Nullable String brandName) {
				this.brandName = brandName;
			}

			public final void setContent(@Nullable String content) {
				this.content = content;
			}

			public final void setName(@Nullable String name) {
				this.name = name;
			}

			public final void setWordOrder(@Nullable String wordOrder) {
				this.wordOrder = wordOrder;
			}
		}

		/**
		 * Two nullable strings, reached through ShiCiBean.getAuthor(), which may itself return
		 * null before brief or name can be read.
		 */
		public final static class AuthorBean implements Serializable {

			@Nullable
			private String brief;// 简介
			@Nullable
			private String name;// 作者名

			@Nullable
			public final String getBrief() {
				return brief;
			}

			@Nullable
			public final String getName() {
				return name;
			}

			public final void setBrief(@Nullable String brief) {
				this.brief = brief;
			}

			public final void setName(@Nullable String name) {
				this.name = name;
			}

		}

		/**
		 * Three independent strings; none is required, so a consumer must handle any of them being
		 * null.
		 */
		public final static class ShiwenBean implements Serializable {
			@Nullable
			private String baike;// 百科
			@Nullable
			private String danzi;// 单字
			@Nullable
			private String yuci;// 语词

			@Nullable
			public final String getBaike() {
				return baike;
			}

			@Nullable
			public final String getDanzi() {
				return danzi;
			}

			@Nullable
			public final String getYuci() {
				return yuci;
			}

			public final void setBaike(@Nullable String baike) {
				this.baike = baike;
			}

			public final void setDanzi(@Nullable String danzi) {
				this.danzi = danzi;
			}

			public final void setYuci(@Nullable String yuci) {
				this.yuci = yuci;
			}

		}

		/**
		 * Wraps a single DanziBean, so reaching the stroke strings takes getInfo, then getDanzi,
		 * then getStrokeGif, and each of these can return null and must be checked in turn.
		 */
		public final static class InfoBean implements Serializable {
			@Nullable
			private DanziBean danzi;

			@Nullable
			public final DanziBean getDanzi() {
				return danzi;
			}

			public final void setDanzi(@Nullable DanziBean danzi) {
				this.danzi = danzi;
			}

			/**
			 * black and white are separate strings, and nothing requires both to be set together.
			 */
			public final static class StrokeGifBean implements Serializable {
				@Nullable
				private String black;// 黑白笔顺
				@Nullable
				private String white;// 黑白笔顺

				@Nullable
				public final String getBlack() {
					return black;
				}

				@Nullable
				public final String getWhite() {
					return white;
				}

				public final void setBlack(@Nullable String black) {
					this.black = black;
				}

				public final void setWhite(@Nullable String white) {
					this.white = white;
				}

			}

			public final static class DanziBean implements Serializable {
				@Nullable
				private String radical;
				/**
				 * A boxed Integer, so an absent count is null rather than 0. Unboxing getStrokes()
				 * into an int when it is null throws NullPointerException, so check for null
				 * first; 0 and null mean different things here.
				 */
				@Nullable
				private Integer strokes;// 笔画数
				@Nullable
				private StrokeGifBean strokeGif;

				@Nullable
				public final String getRadical() {
					return radical;
				}

				@Nullable
				public final StrokeGifBean getStrokeGif() {
					return strokeGif;
				}

				@Nullable
				public final Integer getStrokes() {
					return strokes;
				}

				public final void setRadical(@Nullable String radical) {
					this.radical = radical;
				}

				public final void setStrokeGif(@Nullable StrokeGifBean strokeGif) {
					this.strokeGif = strokeGif;
				}

				public final void setStrokes(@Nullable Integer strokes) {
					this.strokes = strokes;
				}

			}
		}

		/**
		 * Element type of every ShuFaGroup list; seven independent strings per item, and img is
		 * only the stored string, which nothing here turns into a path or address.
		 */
		public final static class DanziChild implements Serializable {
			@Nullable
			private String author;
			@Nullable
			private String classification;// 论书, 书谱类
			@Nullable
			private String dynasty;// 宋代部分
			/**
			 * Distinct from the outer FontBean; the value is stored as received and is not checked
			 * against the group list that holds this item.
			 */
			@Nullable
			private String font;// 草书
			@Nullable
			private String groupName;// 帖[]
			@Nullable
			private String img;// 02854-35156.jpg
			@Nullable
			private String source;// 淳化阁帖

			@Nullable
			public final String getAuthor() {
				return author;
			}

			@Nullable
			public final String getClassification() {
				return classification;
			}

			@Nullable
			public final String getDynasty() {
				return dynasty;
			}

			@Nullable
			public final String getFont() {
				return font;
			}

			@Nullable
			public final String getGroupName() {
				return groupName;
			}

			@Nullable
			public final String getImg() {
				return img;
			}

			@Nullable
			public final String getSource() {
				return source;
			}

			public final void setAuthor(@Nullable String author) {
				this.author = author;
			}

			public final void setClassification(@Nullable String classification) {
				this.classification = classification;
			}

			public final void setDynasty(@Nullable String dynasty) {
				this.dynasty = dynasty;
			}

			public final void setFont(@Nullable String font) {
				this.font = font;
			}

			public final void setGroupName(@Nullable String groupName) {
				this.groupName = groupName;
			}

			public final void setImg(@Nullable String img) {
				this.img = img;
			}

			public final void setSource(@Nullable String source) {
				this.source = source;
			}
		}

		/**
		 * Element type of every YuanliuGroup list; nine independent strings per item, with font
		 * and fontType as separate fields and img stored as a plain string.
		 */
		public final static class YuanliuChild implements Serializable {

			@Nullable
			private String era;// 商
			@Nullable
			private String font;// 商
			@Nullable
			private String fontType;// 小篆
			@Nullable
			private String img;// 55279-98036.png
			@Nullable
			private String provider;// 甲5480
			@Nullable
			private String source;// 商
			@Nullable
			private String textType;// 甲骨文
			@Nullable
			private String typeClassification;// 甲种（甲》、乙邑、乙京、乙种、丙种、丁种、拾遗、侯家、商代金文
			@Nullable
			private String wordCode;// U+F00582P

			@Nullable
			public final String getEra() {
				return era;
			}

			@Nullable
			public final String getFont() {
				return font;
			}

			@Nullable
			public final String getFontType() {
				return fontType;
			}

			@Nullable
			public final String getImg() {
				return img;
			}

			@Nullable
			public final String getProvider() {
				return provider;
			}

			@Nullable
			public final String getSource() {
				return source;
			}

			@Nullable
			public final String getTextType() {
				return textType;
			}

			@Nullable
			public final String getTypeClassification() {
				return typeClassification;
			}

			@Nullable
			public final String getWordCode() {
				return wordCode;
			}

			public final void setEra(@Nullable String era) {
				this.era = era;
			}

			public final void setFont(@Nullable String font) {
				this.font = font;
			}

			public final void setFontType(@Nullable String fontType) {
				this.fontType = fontType;
			}

			public final void setImg(@Nullable String img) {
				this.img = img;
			}

			public final void setProvider(@Nullable String provider) {
				this.provider = provider;
			}

			public final void setSource(@Nullable String source) {
				this.source = source;
			}

			public final void setTextType(@Nullable String textType) {
				this.textType = textType;
			}

			public final void setTypeClassification(
					@Nullable String typeClassification) {
				this.typeClassification = typeClassification;
			}

			public final void setWordCode(@Nullable String wordCode) {
				this.wordCode = wordCode;
			}

		}
	}

	/**
	 * Returns the top-level FontBean, or null when none was assigned; callers must check it before
	 * calling any FontBean getter.
	 */
	public final FontBean getFont() {
		return font;
	}

	public final void setFont(FontBean font) {
		this.font = font;
	}

	/**
	 * Null until assigned; a caller reading any section of the result must check this before
	 * calling DataBean getters.
	 */
	public final DataBean getData() {
		return data;
	}

	public final void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * Returned as stored, with no parsing.
	 */
	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
}
