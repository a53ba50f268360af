/*
 * Reply to a CreateStorage request holding one of three result codes; isSuccess counts both a
 * fresh and a duplicate accepted create as success, and any other code as failure.
 */
package com.soltedex.connect.server.storage;

import com.soltedex.connect.server.service.reliable.ReliableServiceResponse;

class CreateStorageResponse extends ReliableServiceResponse {
    private int result;

    static final int CREATE_ACCEPTED = 0;
    static final int DUPLICATE_CREATE_ACCEPTED = 1;
    static final int CREATE_DECLINED = 2;

    boolean isSuccess() {
        return (result == CREATE_ACCEPTED) || (result == DUPLICATE_CREATE_ACCEPTED);
    }

    CreateStorageResponse(CreateStorage request, int result) {
        super(request);
        this.result = result;
    }
}
