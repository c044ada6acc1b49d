/*
 * Builds and sends one after-sale record. The user picks an agent, a contact user and products in
 * other activities, whose JSON results arrive in onActivityResult, then types a mobile number and
 * a problem description and adds photos from the camera or gallery into a TakePicAdapter. On
 * submit, sub validates the form and shows loading. If there are photos it runs lubanZip, then
 * upFile, then submit; otherwise it calls submit directly. submit posts agent, contact,
 * description, optional comma-joined image URLs and the products, and closes the screen on
 * success. State shared along this path lives in selectManu, selectP, tempFile, files and pics.
 */
package com.norvovel.berp.ui.aftersales;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BC;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.bean.BaseResponse;
import com.norvovel.berp.bean.CustomerBean;
import com.norvovel.berp.bean.ProductBean;
import com.norvovel.berp.bean.SUserBean;
import com.norvovel.berp.bean.UpFileBean;
import com.norvovel.berp.interfaces.Respo;
import com.norvovel.berp.net.HttpC;
import com.norvovel.berp.ui.common.SelectCustomerActivity;
import com.norvovel.berp.ui.common.SelectOneUserActivity;
import com.norvovel.berp.ui.common.SelectProductActivity;
import com.norvovel.berp.ui.common.TakePicAdapter;
import com.norvovel.berp.utils.CGlideEngine;
import com.norvovel.berp.utils.ILog;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.PicCropUtils;
import com.norvovel.berp.view.InputNumberDialog;
import com.norvovel.berp.view.PicSelDialog;
import com.norvovel.berp.view.RecycleViewDivider;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements the picture dialog listener so that camera() and gallery() are called back when the
 * user chooses a source.
 */
public class AddAfterSaleActivity extends BaseActivity implements PicSelDialog.onSelcteListener {
    /**
     * Opens the screen with no extras; nothing is returned to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddAfterSaleActivity.class);
        context.startActivity(intent);
    }


    @BindView(R.id.tv_manu)
    TextView tvManu;
    @BindView(R.id.tv_user)
    TextView tvUser;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_change_product)
    TextView tvChangeProduct;
    @BindView(R.id.et_question)
    EditText etQuestion;
    @BindView(R.id.recyler_product)
    RecyclerView recylerProduct;
    @BindView(R.id.recycler_workflow_pics)
    RecyclerView recyclerWorkflowPics;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;


    /**
     * ProductGridAdapter reads this list by index. Quantity edits change its beans in place, and
     * submit reads those same beans later, so edits reach the request without any copying.
     */
    private List<ProductBean> selectP = new ArrayList<>();
    public static final int AFTERSALE_ADD = 0x01ea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle("新建售后", R.layout.a_aftersale_add);
        ButterKnife.bind(this);
        recylerProduct.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recylerProduct.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, getContext().getResources().getColor(R.color.ee), 0));

        // Photo thumbnails are laid out in a five-column grid.
        recyclerWorkflowPics.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new TakePicAdapter(this);
        recyclerWorkflowPics.setAdapter(adapter);
        // Restoring the camera target path lets a REQUEST_CODE_PIC result still find the photo if
        // the activity was recreated while the camera app was open.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null)
            tempFile = new File(savedInstanceState.getString("tempFile"));
    }


    /**
     * 获取图片
     */
    public final static int REQUEST_CODE_CHOOSE = 100;
    public final static int REQUEST_CODE_PIC = 101;
    public static final int REQUEST_CODE_GALLEY = 1008;//相册
    public static final int REQUEST_CODE_CAMERA = 1009;//照相
    /**
     * onRequestPermissionsResult reads grantResults by position, so this order matters: index 0 is
     * CAMERA and index 1 is READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * File the camera app writes the captured photo into; set by showCamera and read back in
     * onActivityResult.
     */
    protected File tempFile;
    protected TakePicAdapter adapter;
    /**
     * Compressed images collected by lubanZip's callbacks; its size is compared with the input
     * count to decide when to upload.
     */
    List<File> files = new ArrayList<>();


    /**
     * Chosen agent. It must be set before the product picker can open, and submit reads its
     * business id and name.
     */
    CustomerBean selectManu;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a capture has been prepared, which pairs with the null-checked restore
        // in onCreate.
        if (tempFile != null)
            outState.putString("tempFile", tempFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image results use RESULT_OK, while the pickers below reply with result code 200 and JSON
        // extras.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_CHOOSE) {
                // Gallery picks arrive as file paths and are appended to the adapter's list.
                List<String> paths = Matisse.obtainPathResult(data);
                adapter.addListData(paths);

            }
            if (requestCode == REQUEST_CODE_PIC) {
                // The camera app has already written into tempFile, so only its path is added.
                Uri uri = Uri.fromFile(tempFile);
                adapter.addData(uri.getPath());
            }
        }

        if (resultCode == 200) {
            // Parses a SUserBean from the "json" extra and fills the contact name and mobile; the
            // mobile field stays editable afterwards.
            if (requestCode == 703 && data != null) {
                String json = data.getStringExtra("json");
                Gson gson = new Gson();
                SUserBean userBean = gson.fromJson(json, SUserBean.class);
                tvUser.setText(userBean.getName());
                etMobile.setText(userBean.getMobile());
            }
            // The view shows the customer name, but submit later sends this bean's business id and
            // business name.
            if (requestCode == SelectCustomerActivity.SELECT_CUSTOMER) {
                Gson gson = new Gson();
                String json = data.getStringExtra("json");
                CustomerBean userBean = gson.fromJson(json, CustomerBean.class);
                selectManu = userBean;
                tvManu.setText(userBean.getCustomerName());
            }

            if (requestCode == SelectProductActivity.SELECT_PRODUCT) {
                Gson gson = new Gson();


                // Products come back under the "rejson" key and replace the whole selection. A new
                // adapter is set because the old one would not see the replaced list, and the
                // button text changes to mark that products exist.
                String json = data.getStringExtra("rejson");
                ILog.INSTANCE.test(json);
                selectP = gson.fromJson(json, new TypeToken<List<ProductBean>>() {
                }.getType());
                recylerProduct.setAdapter(new ProductGridAdapter());
                tvChangeProduct.setText("修改产品");
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera branch needs only index 0 (CAMERA). The gallery branch needs at least two
        // results with indices 0 and 1 granted. A denial does nothing and shows no message.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            }
        } else if (requestCode == REQUEST_CODE_GALLEY) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showGallery();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only if camera, write and read storage are all granted. Otherwise it requests
     * all three under the given code and returns false, and the action resumes in
     * onRequestPermissionsResult when that code comes back.
     */
    public boolean getPermission(int code) {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int permission_WRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_READ_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED || permission_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                || permission_READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_CAMERA,
                    code);
            return false;
        }
        return true;
    }

    /**
     * Creates an empty file with a timestamped name, such as workflow plus the current
     * milliseconds plus .jpg, so the camera app has a target.
     */
    public void showCamera() {
        try {
            tempFile = BC.INSTANCE.getTempFile("workflow" + System.currentTimeMillis() + ".jpg");
            tempFile.getParentFile().mkdirs();
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri photoUri;
        // From Android N on, passing a file URI to another app throws FileUriExposedException, so
        // a FileProvider content URI is used there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            photoUri = FileProvider.getUriForFile(getContext(), BC.INSTANCE.getFileProviderName(getContext()), tempFile);
        else photoUri = Uri.fromFile((tempFile));
        Intent intent = PicCropUtils.INSTANCE.getCaptureIntent(photoUri);
        startActivityForResult(intent, REQUEST_CODE_PIC);
    }

    /**
     * Caps the selection at 12 minus the number the adapter reports: with 5 already present, up to
     * 7 more can be picked. Results come back under REQUEST_CODE_CHOOSE.
     */
    public void showGallery() {
        com.zhihu.matisse.Matisse.from(((Activity) getContext()))
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(12 - adapter.getStringList())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.5f)
                .theme(R.style.Matisse_Hx)
                .imageEngine(new CGlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }


    @Override
    public void camera() {
        // If a permission is missing, the request goes out and showCamera runs later from
        // onRequestPermissionsResult.
        if (getPermission(REQUEST_CODE_CAMERA)) {
            showCamera();
        }
    }

    @Override
    public void gallery() {
        if (getPermission(REQUEST_CODE_GALLEY)) {
            showGallery();
        }
    }


    /**
     * Clears files so results from an earlier attempt are not counted. Empty paths and .gif files
     * are filtered out, and ignoreBy(1000) sets the size below which Luban keeps the image
     * uncompressed. Each success appends one file, and upload starts only when the count equals
     * the number of input paths: with 3 paths, upFile runs after the third onSuccess. onError only
     * hides loading, so neither upload nor submit happens.
     */
    public void lubanZip(List<String> filesPath) {
        files.clear();
        Luban.with(getContext())
                .setTargetDir("/storage/emulated/0/DCIM/Camera")
                .load(filesPath)                     //传人要压缩的图片列表
                .ignoreBy(1000)                                  //忽略不压缩图片的大小
                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                .setCompressListener(new OnCompressListener() { //设置回调

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        files.add(file);
                        if (files.size() == filesPath.size()) {
                            upFile(files);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                }).launch();

    }

    /**
     * Starts empty, so a submit without photos leaves out imageUrl; it is rebuilt only after every
     * upload has succeeded.
     */
    protected StringBuilder pics = new StringBuilder();

    //上传多张图片
    private void upFile(List<File> files) {
        List<String> paths = new ArrayList<>();

        for (File file1 : files) {
            RequestBody requestFile =
                    RequestBody.create(null, file1);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file1.getName(), requestFile);

            HttpC.Companion.req(HttpC.Companion.createApi().uploadAfterSale(body), new Respo<UpFileBean>() {
                @Override
                public void suc(UpFileBean upFileBean, int id) {
                    paths.add(upFileBean.getData().getFullFilePath());
                    if (paths.size() == files.size()) {
                        pics = new StringBuilder();
                        for (int i = 0; i < paths.size(); i++) {
                            if (i != 0)
                                pics.append(",");
                            pics.append(paths.get(i));
                        }
                        submit();
                    }
                }

                @Override
                public void def(String msg, int id) {
                    IToast.show(msg);
                    hideLoading();
                }
            });
        }
    }


    /**
     * Relies on sub having checked that selectManu is set. The agent fields come from the business
     * id and business name, not the customer name shown on screen.
     */
    void submit() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("agentId", selectManu.getBusinessId());
        map.put("agentName", selectManu.getBusinessName());
        map.put("contactMobile", etMobile.getText().toString());
        map.put("contactPerson", tvUser.getText().toString());
        map.put("explain", etQuestion.getText().toString());
        // The image key is added only when uploads produced URLs.
        if (pics.length() > 0)
            map.put("imageUrl", pics.toString());
        List<Object> mapList = new ArrayList<>();
        // Each selected product, with any edited quantity, is converted by turnNewP before
        // sending.
        for (ProductBean param : selectP) {
            mapList.add(param.turnNewP());
        }
        map.put("productList", mapList);


        // On success the screen closes. On failure the message is shown and the form stays filled,
        // so the user can submit again.
        HttpC.Companion.req(HttpC.Companion.createApi().addAftersale(map), new Respo<BaseResponse>() {
            @Override
            public void suc(BaseResponse arr, int id) {
                hideLoading();
                finish();

            }

            @Override
            public void def(String msg, int id) {
                IToast.show(msg);
                hideLoading();
            }
        });
    }


    /**
     * Checks contact person, agent, products, mobile and description in that order; the first one
     * missing shows its message and stops, so only one message appears at a time.
     */
    protected void sub() {
        if (tvUser.getText().length() == 0) {

            IToast.show("请选择对接人");
            return;
        }
        if (selectManu == null) {
            IToast.show("请选择代理商");
            return;
        }
        if (selectP == null || selectP.size() == 0) {
            IToast.show("请选择产品");
            return;
        }
        if (etMobile.getText().length() == 0) {

            IToast.show("请填写联系电话");
            return;
        }
        if (etQuestion.getText().length() == 0) {

            IToast.show("请添加问题描述");
            return;
        }
        // Loading is shown before either branch, and every end of the async chain hides it or
        // closes the screen.
        showLoading();
        List<String> files = adapter.getUpUris();
        if (files != null && files.size() > 0) {
            lubanZip(files);
        } else
            submit();
    }


    @OnClick({R.id.tv_manu, R.id.tv_user, R.id.tv_submit, R.id.tv_change_product})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_manu:
                SelectCustomerActivity.Companion.launch(AddAfterSaleActivity.this, 1);
                break;
            case R.id.tv_user:
                SelectOneUserActivity.launch((Activity) getContext());

                break;
            case R.id.tv_submit:
                sub();
                break;
            case R.id.tv_change_product:
                // The product picker needs the agent's id and receives the current selection as
                // JSON.
                if (selectManu != null)
                    SelectProductActivity.Companion.launch(this, selectManu.getId(), new Gson().toJson(selectP));
                else
                    IToast.show("请先选择代理商");
                break;
        }
    }


    /**
     * Inner adapter that reads the activity's selectP directly, so any replacement of that list
     * needs a new adapter, as onActivityResult does.
     */
    class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.ProductGridHolder> {


        @Override
        public ProductGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false));
        }

        @Override
        public void onBindViewHolder(ProductGridHolder holder, int position) {
            final ProductBean bean = selectP.get(position);
            holder.bindData(bean);

        }

        @Override
        public int getItemCount() {
            return selectP.size();
        }

        class ProductGridHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_grid_product_name)
            TextView tvGridProductName;
            @BindView(R.id.tv_grid_product_price)
            TextView tvGridProductPrice;
            @BindView(R.id.tv_grid_product_num)
            TextView tvGridProductNum;
            @BindView(R.id.tv_grid_product_total)
            TextView tvGridProductTotal;

            public ProductGridHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bindData(final ProductBean bean) {
                // The name is shown as classification/name. The views named price and num show the
                // factory model and the unit.
                tvGridProductName.setText(bean.getClassificationName() + "/" + bean.getName());
                tvGridProductPrice.setText(bean.getFactoryModel());
                tvGridProductNum.setText(bean.getProductUnit());
                // Truncates to two decimals: 3.456 shows as "3.45". After an edit, the stripped
                // form is shown instead, so 2.50 becomes "2.5".
                tvGridProductTotal.setText(bean.getProductNumber().setScale(2, RoundingMode.DOWN) + "");

                // The listener is set again on every bind, so a recycled row always edits the bean
                // it currently shows.
                tvGridProductTotal.setOnClickListener(view -> {
                    new InputNumberDialog.Builder(getContext())
                            .setNum(bean.getProductNumber().stripTrailingZeros().toPlainString())
                            .setTitle("请输入购买数量")
                            .setSureClick(s -> {
                                // A value equal to zero, such as "0.00", is rejected with a
                                // message, and the previous quantity is kept.
                                if (new BigDecimal(s).signum() != 0)
                                    bean.setProductNumber(new BigDecimal(s));
                                else IToast.show("数量不可为0");
                                // Redisplays the quantity even after a rejection, so the row
                                // always shows the bean's current number.
                                tvGridProductTotal.setText(bean.getProductNumber().stripTrailingZeros().toPlainString());

                            }).create().show();
                });

            }


        }
    }

}
