/*
 * Runs the app's HTTP calls through one lazily built OkHttp client that logs traffic and adds
 * headers. createApi wraps that client in a Retrofit API. The API's observables go to req, which
 * runs them off the main thread and sorts each response by its code. Successes go to suc, token
 * codes force a return to login, and all other codes go to def.
 */
package com.norvovel.berp.net

import android.util.Log

import com.norvovel.berp.app.BERPApp
import com.norvovel.berp.app.BC
import com.norvovel.berp.bean.BaseResponse
import com.norvovel.berp.interfaces.Respo
import com.norvovel.berp.ui.login.LoginActivity
import com.norvovel.berp.utils.ILog
import com.norvovel.berp.utils.IToast
import com.norvovel.berp.utils.SPHelper

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

import kotlin.text.startsWith

class HttpC {
    companion object{
        const val TOKEN_ERROR=911012//token错误,踢回到登陆界面
        const val TOKEN_TIMEOUT=911011//token过期,踢回到登陆界面
        const val TOKEN_MISS=911010//缺失token,踢回到登陆界面
        const val SUCCESE=911000

        /**
         * Built once, on the first createApi call, and shared after that. Interceptors run in the
         * order added, so the logger sees each request before headIntercept adds its headers, and
         * the logged request lacks them.
         */
        private val client: OkHttpClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            OkHttpClient.Builder()
                .addInterceptor(logIntercepter())
                .addInterceptor(headIntercept())
                .retryOnConnectionFailure(true)
                .readTimeout(60,TimeUnit.SECONDS)
                .connectTimeout(60,TimeUnit.SECONDS)
                .build()
        }

        // Logs in chunks of 2000 characters so long messages are not truncated by logcat
        fun logInChunks(message: String?) {
            // Null logs nothing and an empty string logs one empty line; a 4500-character message
            // logs pieces of 2000, 2000 and 500.
            if (message == null) return
            var msg: String = message

            do {
                if (msg.length > 2000) {
                    val logContent = msg.substring(0, 2000)
                    Log.d("hxzn_net", logContent)
                    msg = msg.substring(2000)
                } else {
                    Log.d("hxzn_net", msg)

                    break
                }
            } while (true)

        }

        fun logIntercepter(): Interceptor {
            return HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { s ->
                if (s.length < 20000) {
                    logInChunks(message = s)
                    if (s != null && (s.startsWith("{"))) {
                        logInChunks(message = ILog.json(s))
                    }
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY)
        }

        fun headIntercept(): Interceptor {
            return object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Reuses a token already set on the request, otherwise sends the one stored in
                    // SPHelper, defaulting to an empty string.
                    val token = chain.request().headers()["token"]
                    return chain.proceed(chain.request().newBuilder()
                        .addHeader("token",token?:(SPHelper.getString("token","")+""))
                        .addHeader("App-Version","android-2.1.1")
                        .build())
                }
            }
        }

        /**
         * Builds a new Retrofit on each call, reusing the shared client; the RxJava2 adapter lets
         * Apis return Observables for req.
         */
        fun createApi() : Apis{
            return Retrofit.Builder()
                .baseUrl(BC.BASEURL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Apis::class.java)
        }

        fun <T: BaseResponse> req(ob: Observable<T>, callback: Respo<T>){
            ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<T>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: T) {
                        when(t.code){
                            // ResqCode.SUC and plain 200 both count as success, and suc always
                            // receives 0, not the server's code.
                            ResqCode.SUC,200 -> callback.suc(t,0)
                            // The callback is not called here: all activities are finished, login
                            // is launched, SPHelper.logout runs and a toast shows.
                            TOKEN_ERROR, TOKEN_TIMEOUT,TOKEN_MISS->{
                                BERPApp.finishAllActivity()
                                LoginActivity.launch(BERPApp.context)
                                SPHelper.logout()
                                IToast.show("请重新登录")
                            }
                            else -> {
                                ILog.e("${t.code}   ${t.message}")
                                // Other codes reach def unchanged; code 500 with a null message
                                // gives def("", 500).
                                callback.def(t.message?:"",t.code)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        ILog.test(e.localizedMessage ?: "")
                        // Transport or parsing failures carry no server code, so def gets 1.
                        callback.def(e.message?:"",1)
                    }
                })
        }

    }

}
