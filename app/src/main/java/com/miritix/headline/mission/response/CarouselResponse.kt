package com.miritix.headline.mission.response

import com.miritix.headline.base.response.BaseResponse

/**
 * Carousel images for the mission centre; data is read without a null check.
 */
class CarouselResponse(code: Int, msg: String, val data: CarouselData) : BaseResponse(code, msg) {

    /**
     * This is the only field in data. Entries share ActivitiesInfo's fields.
     */
    class CarouselData(val carousels: List<CarouselList>)
}
