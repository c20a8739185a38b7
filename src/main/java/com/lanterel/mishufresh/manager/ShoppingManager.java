/*
 * Keeps one shared instance that holds the known shops, the currently selected shop and the
 * logged-in user's shopping cart for that shop. The constructor seeds three built-in shops,
 * replaces them with the JSON list cached in shared preferences when one exists, restores the last
 * selected shop from AppConfig and creates a cart only when the user is logged in. The server shop
 * list arrives through updateShopList, which writes it back to the same preference key. Static
 * cart methods check login and a non-null cart, then hand off to ShoppingCar. ShoppingCar sends
 * the request, rebuilds its local goods map from the goods list the server returns and posts the
 * new total on EventBus.
 */
package com.lanterel.mishufresh.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.event.CurrentShopChangeEventMessage;
import com.lanterel.mishufresh.entity.event.GoodsListInvalidEventMessage;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.ShopListData;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.http.api.ServerLogApi.LogFrom;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShoppingManager {

  /**
   * Created eagerly when the class loads, so the constructor reads preferences, AppConfig and
   * login state at that moment.
   */
  private static ShoppingManager mInstance = new ShoppingManager();
  /**
   * Never null; it is refilled in place with clear and addAll, so a reference obtained from
   * getAllShopList sees later updates.
   */
  private List<Shop> mShopList;
  private Shop mCurrentShop;

  /**
   * Null while logged out or when no shop was selected; each cart is bound to one shop id and is
   * replaced rather than re-pointed when the shop changes.
   */
  private ShoppingCar mShoppingCar;


  private ShoppingManager() {
    mShopList = new ArrayList<>();
    // Defaults go in first so the list is non-empty even when no cached data exists;
    // readLocalShopData then overrides them.
    initDefaultShop();
    readLocalShopData();
    // Taken as stored and not looked up in mShopList, so it can be a different object from the
    // matching list entry until updateShopList rebinds it.
    mCurrentShop = AppConfig.getLastShop();
    //自动切换到上一次选中的店铺,只有已经登录了才创建ShoppingCar
    if (null == mShoppingCar && UserCenterManager.isLogin() && null != mCurrentShop) {
      // Creating the cart immediately starts a network fetch of its contents.
      mShoppingCar = new ShoppingCar(mCurrentShop.getId());
    }
  }


  /**
   * 设置默认商店信息
   */
  private void initDefaultShop() {
    Shop shop3 = new Shop();
    shop3.setId(3);
    shop3.setName("示例一店");
    shop3.setLongitude(121.44943); //默认经度
    shop3.setLatitude(31.23162); //默认纬度
    shop3.setStatus(1);
    shop3.setOffline(1); //开放线下
    shop3.setAddress("示例路1号");
    shop3.setOpenTime("00:00:00");
    shop3.setEndTime("23:30:00");


    Shop shop1 = new Shop();
    shop1.setId(1);
    shop1.setName("示例二店");
    shop1.setLongitude(121.423489);
    shop1.setLatitude(31.251233);
    shop1.setOffline(1);
    shop1.setStatus(1);
    shop1.setAddress("示例路2号");
    shop1.setOpenTime("00:00:00");
    shop1.setEndTime("23:30:00");


    Shop shop2 = new Shop();
    shop2.setId(2); //公司总店ID
    shop2.setName("示例总店"); //公司总店拟定名称
    shop2.setLongitude(0); //默认经度
    shop2.setLatitude(0); //默认纬度
    shop2.setStatus(0);
    shop2.setOffline(0); //不开放线下
    shop2.setOpenTime("00:00:00");
    shop2.setEndTime("23:30:00");


    // List order is shop1, shop3, shop2, and findOnlineShop depends on it: it takes the first
    // entry whose offline flag is not 1, which among these defaults is only shop2.
    mShopList.add(shop1);
    mShopList.add(shop3);
    mShopList.add(shop2);
  }

  /**
   * 设置购物车数据
   *
   * @param shoppingCar  可以为null
   */
  public static void setShoppingCar(@Nullable ShoppingCar shoppingCar) {
    // The cart is stored as given; its shop id is not compared with the current shop.
    mInstance.mShoppingCar = shoppingCar;
  }

  public static ShoppingCar getShoppingCar() {
    return mInstance.mShoppingCar;
  }


  private void readLocalShopData() {
    SharedPreferenceManager adapter = SharedPreferenceManager
        .newInstance("app_config");

    String shopData = adapter.getString("shop_data");
    // A missing or empty value, or JSON that parses to null, keeps the built-in defaults.
    if (!AppUtils.isEmpty(shopData)) {
      Type type = new TypeToken<List<Shop>>() {
      }.getType();
      List<Shop> tempShopList = HttpRequestManager.getGson().fromJson(shopData, type);
      if (tempShopList != null) {
        mShopList.clear();
        mShopList.addAll(tempShopList);
      }
    }

  }


  /**
   * 获取当前店铺
   */
  @Nullable
  public static Shop getCurrentShop() {
    return mInstance.mCurrentShop;
  }


  /**
   * @param needNotify 是否需要通知
   */
  public static void setCurrentShop(Shop shop, boolean needNotify) {
    // A null shop is ignored and the previous selection stays.
    if (null == shop) {
      return;
    }
    Shop lastShop = mInstance.mCurrentShop;
    mInstance.mCurrentShop = shop;
    // By the equals contract a null lastShop never equals the new shop, so the first selection
    // after login always builds a new cart.
    if (UserCenterManager.isLogin() && !mInstance.mCurrentShop.equals(lastShop)) {
      mInstance.mShoppingCar = new ShoppingCar(shop.getId());
      // Posts a count of 0 at once so badges reset; the new cart's own fetch posts the real count
      // when it returns.
      EventBus.getDefault().post(new SCarGoodsUpdateEventMessage(0));
    }
    //只有切换了店铺才刷新界面，不允许选中一样的
    if (needNotify && !mInstance.mCurrentShop.equals(lastShop)) {
      // Receivers get a clone, so changes they make do not reach mCurrentShop.
      CurrentShopChangeEventMessage message = new CurrentShopChangeEventMessage(
          mInstance.mCurrentShop.clone());
      EventBus.getDefault().post(message);
    }
  }


  /**
   * 获取所有门店
   */
  public static List<Shop> getAllShopList() {
    // Returns the live list, not a copy; getValidShopList also reorders it in place.
    return mInstance.mShopList;
  }


  /**
   * 获取所有可以线下销售的商店
   */
  public static List<Shop> getAllOfflineShop() {
    // Needs both offline == 1 and status == 1; with the defaults this keeps shop1 and shop3 and
    // drops shop2.
    List<Shop> tempList = new ArrayList<>();
    for (Shop shop : mInstance.mShopList) {
      if (shop.getOffline() == 1 && shop.getStatus() == 1) {
        tempList.add(shop);
      }
    }
    return tempList;
  }


  /**
   * 获取可以进行在线销售的商店
   */
  public static Shop getOnlineShop() {
    return findOnlineShop(mInstance.mShopList);
  }


  /**
   * @param location 当前地址信息
   * @return 在指定范围内的店铺
   */
  @NonNull
  public static List<Shop> getValidShopList(@Nullable Location location) {
    // Without a location no distance can be computed, so an immutable empty list is returned.
    if (null == location) {
      return Collections.emptyList();
    }
    return findValidShop(mInstance.mShopList, location);
  }

  //根据ID获取商店信息
  @Nullable
  public static Shop getShopById(int shopId) {
    // Linear scan that returns the first shop with this id, or null.
    for (Shop shop : mInstance.mShopList) {
      if (shop.getId() == shopId) {
        return shop;
      }
    }
    return null;
  }

  /**
   * 请求所有商店
   */
  public static void updateShopList() {
    ShoppingApi.getShops().subscribe(new DefaultSubscriber<HttpEntity<ShopListData>>() {
      @Override
      public void onNext(HttpEntity<ShopListData> shopListHttpEntity) {
        // Only status code 1 is applied; an empty list also leaves the current list in place
        // because updateShopList ignores it.
        if (shopListHttpEntity.getStatusCode() == 1) {
          List<Shop> tempList = new ArrayList<>();
          if (shopListHttpEntity.getD().getShopList() != null
              && shopListHttpEntity.getD().getShopList() != null) {
            tempList.addAll(shopListHttpEntity.getD().getShopList());
          }
          updateShopList(tempList);
        }
      }
    });
  }

  public static void updateShopList(List<Shop> shopList) {
    // A null or empty list is ignored so the cached shops are never wiped.
    if (null != shopList && shopList.size() > 0) {
      mInstance.mShopList.clear();
      mInstance.mShopList.addAll(shopList);
      mInstance.saveShopData();
      // Rebinds the current shop to the fresh object with the same id so new fields such as hours
      // or status show up; if the id is gone, the old object stays, and no event is posted and the
      // cart is not rebuilt.
      if (null != mInstance.mCurrentShop) {
        for (Shop shop : shopList) {
          if (mInstance.mCurrentShop.getId() == shop.getId()) {
            mInstance.mCurrentShop = shop;
          }
        }
      }
    }
  }


  /**
   * 3千米半径以内的商店
   */
  private static List<Shop> findValidShop(List<Shop> list, Location location) {
    List<Shop> tempList = new ArrayList<>();

    // Sorts the caller's list in place, nearest first. The difference is cast to int, so shops
    // less than 1 apart compare equal: 1200.7 against 1200.2 gives 0.
    Collections.sort(list, (shop1, shop2) -> (int) (LocationManager
        .caculateDistance(location.getLatitude(), location.getLongitude(), shop1.getLatitude(),
            shop1.getLongitude()) - LocationManager
                                                        .caculateDistance(location.getLatitude(),
                                                                          location.getLongitude(),
                                                                          shop2.getLatitude(),
                                                                          shop2.getLongitude())));

    for (Shop shop : list) {
      // Keeps any shop whose offline flag is non-zero within 3000 of the location, without
      // checking status. For shops at 800 and 3500 only the first is returned, and the result
      // stays in ascending distance order.
      if (shop.getOffline() != 0 && LocationManager.caculateDistance(location.getLatitude(),
                                                                     location.getLongitude(),
                                                                     shop.getLatitude(),
                                                                     shop.getLongitude())
                                   <= 3000.0F) {
        tempList.add(shop);
      }
    }
    return tempList;
  }


  @NonNull
  public static Shop findMinDistanceShop(@Nullable Location location) {
    // Only open offline shops take part; the defaults below apply when there are none.
    List<Shop> shopList = getAllOfflineShop();
    //如果不存在开启线下的商店，就返回默认商店
    if (null != shopList && shopList.size() > 0) {
      Shop bestShop = null;
      float minDistance = Float.MAX_VALUE;
      for (Shop shop : shopList) {
        //计算距离
        float distance = LocationManager
            .caculateDistance(null == location ? 0 : location.getLatitude(),
                              null == location ? 0 : location.getLongitude(), shop.getLatitude(),
                              shop.getLongitude());
        // The strict comparison keeps the earlier shop on ties; bestShop stays null only if no
        // distance compares below Float.MAX_VALUE, as with NaN results.
        if (distance < minDistance) {
          bestShop = shop;
          minDistance = distance;
        }
      }
      if (null == bestShop) {
        for (Shop item : shopList) {
          // First fallback prefers the shop with id 3 when it is active; the next loop then takes
          // the first remaining offline shop.
          if (item.getId() == 3 && item.getStatus() >= 1) {
            bestShop = item;
            break;
          }
        }
      }
      if (null == bestShop) {
        for (Shop item : shopList) {
          if (item.getOffline() == 1 && item.getStatus() >= 1) {
            bestShop = item;
            break;
          }
        }
      }

      if (null == bestShop) {
        //默认商店
        bestShop = new Shop();
        bestShop.setId(3);
        bestShop.setName("示例一店");
        bestShop.setLongitude(121.44943);
        bestShop.setLatitude(31.23162);
        bestShop.setStatus(1);
        bestShop.setOffline(1);
        bestShop.setOpenTime("00:00:00");
        bestShop.setEndTime("23:30:00");
      }
      return bestShop;
    } else {
      //默认商店
      Shop bestShop = new Shop();
      bestShop.setId(3);
      bestShop.setName("示例一店");
      bestShop.setLongitude(121.44943); //默认经度
      bestShop.setLatitude(31.23162); //默认纬度
      bestShop.setStatus(1);
      bestShop.setOffline(1);
      bestShop.setOpenTime("00:00:00");
      bestShop.setEndTime("23:30:00");
      return bestShop;
    }
  }


  @NonNull
  private static Shop findOnlineShop(List<Shop> list) {
    // Returns the first shop in list order whose offline flag is not 1, whatever its status.
    for (Shop shop : list) {
      if (shop.getOffline() != 1) {
        return shop;
      }
    }
    //默认商店
    Shop onlineShop = new Shop();
    onlineShop.setId(2); //公司总店ID
    onlineShop.setName("示例总店"); //公司总店拟定名称
    onlineShop.setLongitude(0); //默认经度
    onlineShop.setLatitude(0); //默认纬度
    onlineShop.setOffline(0);
    onlineShop.setStatus(0);
    onlineShop.setOpenTime("00:00:00");
    onlineShop.setEndTime("23:30:00");
    return onlineShop;
  }

  /**
   * 更新购物车
   *
   * @param updateImmediately 是否发送购物车数量变化的通知
   */
  public static void updateShoppingCar(int shopId, @NonNull List<Goods> goodsList,
      boolean updateImmediately) {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      // Data for a shop other than the cart's own is ignored silently, as is any call while logged
      // out.
      if (mInstance.mShoppingCar.mShopId == shopId) {
        mInstance.mShoppingCar.updateGoodsList(goodsList, updateImmediately);
      }
    }
  }


  public static void updateShoppingCar() {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      mInstance.mShoppingCar.updateGoodsList();
    }
  }


  public static boolean shoppingCarContains(int shopId, int goodsId) {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      // False when logged out, when there is no cart, or when the cart belongs to another shop.
      if (mInstance.mShoppingCar.mShopId != shopId) {
        return false;
      }
      return mInstance.mShoppingCar.contains(goodsId);
    }
    return false;
  }


  public static int getShoppingCarNumber() {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      return mInstance.mShoppingCar.getTotalGoodsNumber();
    }
    return 0;

  }


  public static void clearShoppingCar() {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      mInstance.mShoppingCar.clear();
    }
  }


  /**
   * 获取购物车中的商品数量，如果购物车中不包含该商品，返回0
   */
  public static int getGoodsNumberInSCar(int id) {
    // Unlike the other cart helpers, this does not check login; a cart left over after logout is
    // still read.
    if (null == mInstance.mShoppingCar) {
      return 0;
    }

    return mInstance.mShoppingCar.getGoodsNumInCar(id);
  }


  public static void addGoodsToSCar(Goods data, String from, int shopId, Callback callback) {
    // Adds one unit with no extra log source.
    addGoodsToSCar(data, 1, from, shopId, null, callback);

  }

  public static void addGoodsToSCar(Goods data, int num, String from, int shopId,
      Callback callback) {
    addGoodsToSCar(data, num, from, shopId, null, callback);
  }

  public static void addGoodsToSCar(Goods data, int num, String from, int shopId,
      LogFrom fromExtra, Callback callback) {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      // The request uses the cart's own shop id.
      mInstance.mShoppingCar.addGoods(data, num, from, fromExtra, callback);
    } else if (null != callback) {
      // Local refusals report code 0; server failures pass their status code through
      // changeGoodsResponse.
      callback.onFail(0, "无法加入购物车");
    }

  }

  public static void removeGoodsToSCar(Goods data, int shopId, Callback callback) {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      mInstance.mShoppingCar.removeGoods(data, callback);
    } else if (null != callback) {
      callback.onFail(0, "无法加入购物车");
    }
  }


  public static void addMultipleGoodsToSCar(List<Goods> goodsList, int shopId, Callback callback) {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      mInstance.mShoppingCar.addMultipleGoods(goodsList, callback);
    } else if (null != callback) {
      callback.onFail(0, "无法加入购物车");
    }
  }

  public static void addMultipleGoodsToSCarWithFrom(List<Pair<Goods, LogFrom>> goodsList,
      int shopId, Callback callback) {
    if (UserCenterManager.isLogin() && null != mInstance.mShoppingCar) {
      mInstance.mShoppingCar.addMultipleGoodsWithFrom(goodsList, callback);
    } else if (null != callback) {
      callback.onFail(0, "无法加入购物车");
    }
  }

  private void saveShopData() {
    // An empty list is not written, so the stored copy keeps its last non-empty value. It is
    // stored under the same key that readLocalShopData reads.
    if (mInstance.mShopList.size() > 0) {
      SharedPreferenceManager adapter = SharedPreferenceManager
          .newInstance("app_config");
      adapter.put("shop_data",
                  HttpRequestManager.getGson().toJson(mInstance.mShopList));
    }
  }


  /**
   * 购物车数据
   */
  public static class ShoppingCar {


    /**
     * Keyed by goods id; each value carries its quantity in the cart.
     */
    private SparseArray<Goods> mGoodsMap;
    /**
     * Sum of getCarNumber over all entries, recomputed from scratch by each updateGoodsList.
     */
    private int mTotalNum;
    private int mShopId;

    public ShoppingCar(int shopId) {
      mGoodsMap = new SparseArray<>();
      mShopId = shopId;
      // The map is empty and the total is 0 until this asynchronous fetch returns.
      updateGoodsList();
    }

    public int getGoodsNumInCar(int id) {
      Goods goods = mGoodsMap.get(id);
      return null == goods ? 0 : goods.getCarNumber();
    }

    public void clear() {
      mGoodsMap.clear();
      mTotalNum = 0;
      // Clears only local state and posts a count of 0; no request is sent to the server.
      EventBus.getDefault().post(new SCarGoodsUpdateEventMessage(mTotalNum));
    }

    public boolean contains(int id) {
      return mGoodsMap.get(id) != null;
    }

    public int getTotalGoodsNumber() {
      return mTotalNum;
    }


    public void addMultipleGoods(@NonNull List<Goods> goodsList, Callback callback) {

      // A null or empty list sends nothing and never invokes the callback.
      if (null != goodsList && goodsList.size() > 0) {

        ShoppingApi.setSCarMultipleGoodsNumbser(mShopId, goodsList)
            .subscribe(new DefaultSubscriber<HttpEntity<GoodsList>>() {
              @Override
              public void onNext(HttpEntity<GoodsList> httpEntity) {
                changeGoodsResponse(httpEntity, callback);
              }

              @Override
              public void onError(Throwable e) {
                if (null != callback) {
                  callback.onFail(0, e.getMessage());
                }
              }
            });


      }
    }


    public void addMultipleGoodsWithFrom(List<Pair<Goods, LogFrom>> goodsList, Callback callback) {

      if (null != goodsList && goodsList.size() > 0) {

        ShoppingApi.setSCarMultipleGoodsNumbserWithFrom(mShopId, goodsList)
            .subscribe(new DefaultSubscriber<HttpEntity<GoodsList>>() {
              @Override
              public void onNext(HttpEntity<GoodsList> httpEntity) {
                changeGoodsResponse(httpEntity, callback);
              }

              @Override
              public void onError(Throwable e) {
                if (null != callback) {
                  callback.onFail(0, e.getMessage());
                }
              }
            });


      }
    }

    public void addGoods(int shopId, String from, Callback callback) {
      addGoods(shopId, 1, from, callback);
    }

    public void addGoods(int shopId, int num, String from, Callback callback) {
      addGoods(shopId, num, null, callback);
    }

    public void addGoods(Goods goods, int num, String from, LogFrom fromExtra, Callback callback) {

      ShoppingApi.addGoodsToShoppingCar(mShopId, goods, num, fromExtra, from)
          .subscribe(new DefaultSubscriber<HttpEntity<GoodsList>>() {
            @Override
            public void onNext(HttpEntity<GoodsList> httpEntity) {
              changeGoodsResponse(httpEntity, callback);
            }

            @Override
            public void onError(Throwable e) {
              if (null != callback) {
                callback.onFail(0, e.getMessage());
              }

            }
          });

    }


    public void removeGoods(Goods goods, Callback callback) {
      // Checks the local map, not the server, so a stale map can refuse a removal without sending
      // any request.
      if (!contains(goods.getId())) {
        if (null != callback) {
          callback.onFail(0, "购物车中没有此商品");
        }
        return;
      }

      // The quantity before the request decides whether to decrement or delete.
      int lastNumber = getGoodsNumInCar(goods.getId());

      DefaultSubscriber<HttpEntity<GoodsList>> subscriber = new DefaultSubscriber<HttpEntity<GoodsList>>() {
        @Override
        public void onNext(HttpEntity<GoodsList> httpEntity) {
          changeGoodsResponse(httpEntity, callback);
        }

        @Override
        public void onError(Throwable e) {
          if (null != callback) {
            callback.onFail(0, e.getMessage());
          }
        }
      };

      //数量大于1时减一，否则从购物车中删除
      if (lastNumber > 1) {
        ShoppingApi.removeGoodsToShoppingCar(mShopId, goods).subscribe(subscriber);
      } else {
        ShoppingApi.delGoodsFromCarResShort(mShopId, Collections.singletonList(goods))
            .subscribe(subscriber);
      }

    }


    private void changeGoodsResponse(HttpEntity<GoodsList> httpEntity, Callback callback) {
      // Any status other than 1 is a failure. For -5 the server's error goods decides the message:
      // stock is checked first, so inventory 0 with status -2 reports low stock. The generic
      // server message is kept for other codes.
      if (httpEntity.getStatusCode() != 1) {
        String s = httpEntity.getErrorMessage();
        if (httpEntity.getStatusCode() == -5) {
          Goods data = httpEntity.getD().getErrorGoodsData();
          if (data.getInventory() <= 0 || data.getStatus() == -3) {
            s = "商品库存不足";
          } else if (data.getStatus() == -2) {
            s = "商品已下架";
          } else if (data.getStatus() == -1) {
            s = "商品不存在";
          }
          // Tells goods lists to refresh, since the shown data no longer matches the server.
          EventBus.getDefault().post(new GoodsListInvalidEventMessage());
        }

        if (null != callback) {
          callback.onFail(httpEntity.getStatusCode(), s);
        }
        return;
      }
      // The callback runs before the map is rebuilt, so a callback reading getGoodsNumInCar still
      // sees the old quantities.
      if (null != callback) {
        callback.onSucceed();
      }
      GoodsList goodsList = httpEntity.getD();
      if (null != goodsList) {
        // The server returns the full cart, so local contents are replaced rather than patched.
        updateGoodsList(httpEntity.getD().getData(), true);
      }
    }

    public void updateGoodsList(List<Goods> list, boolean updateImmediately) {
      // Full rebuild: for goods with quantities 2 and 3 the total becomes 5. A duplicate id
      // overwrites its map entry but is still added to the total.
      mGoodsMap.clear();
      mTotalNum = 0;
      if (null != list) {
        for (Goods goods : list) {
          mGoodsMap.put(goods.getId(), goods);
          mTotalNum += goods.getCarNumber();
        }

      }
      // Passing false rebuilds silently, and the caller must post any count change itself.
      if (updateImmediately) {
        EventBus.getDefault().post(new SCarGoodsUpdateEventMessage(mTotalNum));
      }
    }


    public void updateGoodsList() {
      ShoppingApi.getShoppingCarGoodsShort(mShopId)
          .subscribe(new DefaultSubscriber<HttpEntity<GoodsList>>() {
            @Override
            public void onNext(HttpEntity<GoodsList> listHttpEntity) {
              // A failed fetch keeps the previous contents and posts nothing.
              if (listHttpEntity.getStatusCode() != 1) {
                return;
              }
              updateGoodsList(listHttpEntity.getD().getData(), true);
            }

          });

    }

  }


  /**
   * Result of a cart request; onFail gets code 0 for local or transport failures, otherwise the
   * server status code.
   */
  public interface Callback {

    void onSucceed();

    void onFail(int code, String error);
  }

}
