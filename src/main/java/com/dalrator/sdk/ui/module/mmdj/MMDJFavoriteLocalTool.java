/*
 * Keeps a local favorites list of merchant products. The products are Java-serialized one after
 * another into object.out under the external storage directory, and their number is kept
 * separately under the preference key productsCount. favoriteProduct toggles one product: it reads
 * the whole list with readyToReader, removes or appends the product, notifies the listener, and
 * rewrites everything through readyToWriter. thisProductHasBeFavorite reads the same list to test
 * membership. The stream has no end marker, so the stored count decides how many objects are read
 * back.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MMDJFavoriteLocalTool {
    private Context context;
    private File sdCardDir;
    /**
     * Single file that each non-empty write replaces whole; reads take only the first
     * productsCount objects from it.
     */
    private File sdFile;

    private FavoriteMerchantsProductListener productListener;

    public interface FavoriteMerchantsProductListener{
        void onFavorite();

        void onCancleFavorite();
    }

    public MMDJFavoriteLocalTool(Context context) {
        this.context = context;

        // 得到SD卡存储位置
        sdCardDir = Environment
                .getExternalStorageDirectory();
        // 写入SD卡的文件
        sdFile = new File(sdCardDir, "object.out");
    }

    /**
     * Returns the number of objects recorded by the last write, or 0 before any write.
     */
    private int getProductCount() {
        PreferenceUtil.init(context);
        return PreferenceUtil.getInt("productsCount", 0);
    }

    private void readyToWriter(List<MerchantsProduct> products) {
        int count = products.size();
        // With no products the file is left untouched, but the count becomes 0, so readyToReader
        // reads nothing from it and the stale objects are ignored.
        if(count == 0) {
            // 没有收藏时只需清空数量
            writeProductCount(0);
            return;
        }
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // Opening without append truncates the file, so it then holds exactly the objects
                // of this call.
                FileOutputStream out = new FileOutputStream(sdFile);
                ObjectOutputStream objOut = new ObjectOutputStream(out);
                for(int i=0;i<count;i++){
                	objOut.writeObject(products.get(i));
                	AyLog.d("收藏商品", "写入成功"+products.get(i).getName());
                }
                objOut.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                AyLog.d("收藏商品", "readyToWriter e => "+e.getMessage());
            }
        }
        // The count is saved after the objects are written, and readers use it to know how many
        // objects to pull from the stream.
        writeProductCount(count);
    }

    private void writeProductCount(int count){
        PreferenceUtil.init(context);
        PreferenceUtil.commitInt("productsCount", count);
    }

    public void favoriteProduct(MerchantsProduct product){
        if(product == null)
            return;
        List<MerchantsProduct> products = readyToReader();
        if(products == null)
            return;
        AyLog.d("收藏商品", "products size => "+products.size());
        boolean has = false;
        int count = products.size();
        if(count > 0){
            for(int i=0;i<count;i++){
                // A match is an equal id, and only the first match is removed, so passing a
                // product that is already a favorite removes it; e.g. with ids [1, 2] stored,
                // passing id 2 leaves [1] and calls onCancleFavorite.
                if(products.get(i).getId() - product.getId() == 0){
                    has = true;
                    products.remove(i);
                    if(productListener != null)
                        productListener.onCancleFavorite();;
                    break;
                }
            }
        }

        // With no match the product is appended to the end and onFavorite is called; in both cases
        // the listener hears before the list is written.
        if(!has){
            products.add(product);
            if(productListener != null)
                productListener.onFavorite();;
        }
        readyToWriter(products);
    }

    /**
     * Reads up to productsCount objects in the order written. Any exception, such as a missing
     * file, ends the loop and is only logged, so the caller gets the objects read so far, possibly
     * none; unmounted storage also gives an empty list.
     */
    public List<MerchantsProduct> readyToReader() {
        int count = getProductCount();
        List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                FileInputStream in = new FileInputStream(sdFile);
                ObjectInputStream objIn = new ObjectInputStream(in);
                for(int i=0;i<count;i++){
                    MerchantsProduct product =(MerchantsProduct) objIn.readObject();
                    if(product != null)
                    products.add(product);
                }
                in.close();
                objIn.close();
            } catch (Exception e) {
                e.printStackTrace();
                AyLog.d("收藏商品", "readyToReader e => "+e.getMessage());
            }
        }
        return products;
    }

    public void setFavoriteMerchantsProductListener(FavoriteMerchantsProductListener productListener) {
        this.productListener = productListener;
    }

    /**
     * 判断商品是否已经收藏
     */
    public boolean thisProductHasBeFavorite(MerchantsProduct product){
    	if(product == null)
    		return false;
        List<MerchantsProduct> products = readyToReader();
        if(products == null)
            return false;
        int count = products.size();
        if(count > 0){
            for(int i=0;i<count;i++){
                // A linear scan by id over a fresh read of the file, so every call does file I/O.
                if(products.get(i).getId() - product.getId() == 0){
                    return true;
                }
            }
        }
        return false;
    }
}
