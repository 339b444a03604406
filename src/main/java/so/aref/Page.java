package so.aref;

import so.util.concurrent.Sync;

/**
 * A block of table rows with a loading lock. Each successful tryLoading, tryLoadingWait or
 * forseLoading must be matched by exactly one leaveLoading.
 */
public interface Page extends Sync{
	boolean isNeededPage();
	boolean isLoadedRow(int row); //так же, как и isLoaded, но считает в относительных координатах
	Row getGlobalRow(int row);//так же, как getRow, но в глобальных координатах
	Row getRow(int row); //возвращает строку с номером "относительной" строки
	int getRevision();
	void checkUsing(); //невызывание метода свидетельствует, что если кто-то другой захочет загрузить страницу,
	//он может это сделать (страница не используется)
	boolean tryLoading();//Должен использоваться вместе с leaveLoading
	boolean tryLoadingWait();//Должен использоваться вместе с leaveLoading
	void leaveLoading();//снимает вызванное tryLoading или forceLoading блокировку
	boolean isLoaded();//загружена ли страница
	boolean forseLoading(int row);//говорит, что страница должна быть обязательно загружена (возможна перезагрузка)
	int getForseLoading();//узнать row, для которой страница прогружается
	void setRow(Row row, int index); //установить строку
	TableDef getTableDef();
	int getSortColumn();
	int getStartRow();
	int getRowCount();
	int getNeededRow();//узнать row, для которой страница хочет прогрузиться
	void setNeedRow(int row);//установить row, для которой страница хочет прогрузиться
}
