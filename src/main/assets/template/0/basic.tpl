{"template_nm":"Basic","is_new":false,"items":[
{"item_kbn":6,"item_nm":"sepia","size":100,"rot":0,"x":0,"y":0},
{"item_kbn":3,"item_nm":"girlygirl_frame_lace","size":100,"rot":0,"x":0,"y":0},
{"item_kbn":1,"item_nm":"joyful_item_sun","size":500,"rot":15,"x":40,"y":40}]}
