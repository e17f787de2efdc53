/*
 * Declares the Retrofit calls for the instruction resource at /dcas/v1/instruction, one per HTTP
 * method: GET lists, POST adds, DELETE removes and PUT edits. All four send the token as the
 * Authorization header and userId and productId as query parameters; delete and update also name
 * the target through an instructionId query parameter, and add and update send a
 * QuickCreateRequest body.
 */
package com.quavador.dca.quickInstruct;

import com.quavador.dca.quickInstruct.bean.AddQuickResult;
import com.quavador.dca.quickInstruct.bean.HttpResultQuick;
import com.quavador.dca.quickInstruct.bean.QuickCreateRequest;
import com.quavador.dca.quickInstruct.bean.ResultBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * All four calls share one path, so the HTTP method alone selects the operation; responses are
 * wrapped in HttpResultQuick, whose errId and errMsg QuickManager reads. Parameter order differs
 * between methods, so callers must match it exactly, for example token, userId, instructionId,
 * productId for delete.
 */
public interface QuickApiService {
    /*
     *  get 获取快捷指令列表
     * * */

    @GET("/dcas/v1/instruction")
    Call<HttpResultQuick<List<ResultBean>>> getInstruction(@Header("Authorization") String token,
                                                           @Query("userId") String userId,
                                                           @Query("productId") String productId);

    /*
     * post 新增快捷指令
     * */
    @POST("/dcas/v1/instruction")
    Call<HttpResultQuick<AddQuickResult>> addInstruction(@Header("Authorization") String token,
                                                         @Query("userId") String userId,
                                                         @Query("productId") String productId,
                                                         @Body QuickCreateRequest quickCreateRequest);

    /*
     * delete 删除快捷指令
     * */
    @DELETE("/dcas/v1/instruction")
    Call<HttpResultQuick<Object>> deleteInstruction(@Header("Authorization") String token,
                                                    @Query("userId") String userId,
                                                    @Query("instructionId") String instructionId,
                                                    @Query("productId") String productId);

    /*
     * put 编辑快捷指令
     * * */
    @PUT("/dcas/v1/instruction")
    Call<HttpResultQuick<Object>> updateInstruction(@Header("Authorization") String token,
                                                    @Query("userId") String userId,
                                                    @Query("instructionId") String instructionId,
                                                    @Query("productId") String productId,
                                                    @Body QuickCreateRequest quickCreateRequest);

}
